/*
 * Exposes the running device's Android API level as boolean flags. The flags are computed once,
 * when the class is initialized, from Build.VERSION.SDK_INT. Each SDK_FROM_n flag is true when the
 * device runs that level or any later one. Each one is paired with two aliases, one named by
 * release codename and one by version number, that hold the same value. Callers test a flag
 * instead of comparing levels themselves.
 */
package solralin.android.common;

import android.os.Build;

/**
 * Holds only static fields, so callers never need an instance.
 */
public class Compatibility {

	/**
	 * Raw API level of the device. It is read at class initialization, so it does not change while
	 * the process runs.
	 */
	public static final int SDK_VERSION = android.os.Build.VERSION.SDK_INT;

	  /**
	   * True on KITKAT or newer. The comparison is >=, so on a device at JELLY_BEAN_MR2 this flag
	   * is false while SDK_FROM_18 and every lower flag are true.
	   */
	  public static final boolean SDK_FROM_19 = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT);
	  /**
	   * Aliases copy the value of the numbered flag, so the three names for one level can never
	   * disagree.
	   */
	  public static final boolean SDK_FROM_KITKAT = SDK_FROM_19;
	  public static final boolean SDK_FROM_4_4 = SDK_FROM_19;
	  
	  /**
	   * Adjacent groups differ by one level: a device at JELLY_BEAN_MR1 sees this flag false and
	   * SDK_FROM_17 true.
	   */
	  public static final boolean SDK_FROM_18 = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2);
	  public static final boolean SDK_FROM_JELLY_BEAN_MR2 = SDK_FROM_18;
	  public static final boolean SDK_FROM_4_3 = SDK_FROM_18;
	  
	  public static final boolean SDK_FROM_17 = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1);
	  public static final boolean SDK_FROM_JELLY_BEAN_MR1 = SDK_FROM_17;
	  public static final boolean SDK_FROM_4_2 = SDK_FROM_17;
	  
	  public static final boolean SDK_FROM_16 = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN);
	  public static final boolean SDK_FROM_JELLY_BEAN = SDK_FROM_16;
	  public static final boolean SDK_FROM_4_1 = SDK_FROM_16;
	  
	  public static final boolean SDK_FROM_15 = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1);
	  public static final boolean SDK_FROM_ICE_CREAM_SANDWICH_MR1 = SDK_FROM_15;
	  public static final boolean SDK_FROM_4_0_3 = SDK_FROM_15;
	  
	  public static final boolean SDK_FROM_14 = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH);
	  public static final boolean SDK_FROM_ICE_CREAM_SANDWICH = SDK_FROM_14;
	  public static final boolean SDK_FROM_4_0 = SDK_FROM_14;
	  
	  public static final boolean SDK_FROM_13 = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2);
	  public static final boolean SDK_FROM_HONEYCOMB_MR2 = SDK_FROM_13;
	  public static final boolean SDK_FROM_3_2 = SDK_FROM_13;
	  
	  public static final boolean SDK_FROM_12 = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1);
	  public static final boolean SDK_FROM_HONEYCOMB_MR1 = SDK_FROM_12;
	  public static final boolean SDK_FROM_3_1 = SDK_FROM_12;
	  
	  public static final boolean SDK_FROM_11 = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB);
	  public static final boolean SDK_FROM_HONEYCOMB = SDK_FROM_11;
	  public static final boolean SDK_FROM_3_0 = SDK_FROM_11;
	  
	  /**
	   * The same pattern continues for every level down to BASE. Changing one comparison changes
	   * all three names for that level.
	   */
	  public static final boolean SDK_FROM_10 = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1);
	  public static final boolean SDK_FROM_GINGERBREAD_MR1 = SDK_FROM_10;
	  public static final boolean SDK_FROM_2_3_3 = SDK_FROM_10;
	  
	  public static final boolean SDK_FROM_9 = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD);
	  public static final boolean SDK_FROM_GINGERBREAD = SDK_FROM_9;
	  public static final boolean SDK_FROM_2_3 = SDK_FROM_9;
	  
	  public static final boolean SDK_FROM_8 = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO);
	  public static final boolean SDK_FROM_FROYO = SDK_FROM_8;
	  public static final boolean SDK_FROM_2_2 = SDK_FROM_8;
	  
	  public static final boolean SDK_FROM_7 = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1);
	  public static final boolean SDK_FROM_ECLAIR_MR1 = SDK_FROM_7;
	  public static final boolean SDK_FROM_2_1 = SDK_FROM_7;
	  
	  public static final boolean SDK_FROM_6 = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_0_1);
	  public static final boolean SDK_FROM_ECLAIR_0_1 = SDK_FROM_6;
	  public static final boolean SDK_FROM_2_0_1 = SDK_FROM_6;
	  
	  public static final boolean SDK_FROM_5 = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR);
	  public static final boolean SDK_FROM_ECLAIR = SDK_FROM_5;
	  public static final boolean SDK_FROM_2_0 = SDK_FROM_5;
	  
	  public static final boolean SDK_FROM_4 = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.DONUT);
	  public static final boolean SDK_FROM_DONUT = SDK_FROM_4;
	  public static final boolean SDK_FROM_1_6 = SDK_FROM_4;
	  
	  public static final boolean SDK_FROM_3 = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE);
	  public static final boolean SDK_FROM_CUPCAKE = SDK_FROM_3;
	  public static final boolean SDK_FROM_1_5 = SDK_FROM_3;
	  
	  public static final boolean SDK_FROM_2 = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.BASE_1_1);
	  public static final boolean SDK_FROM_BASE_1_1 = SDK_FROM_2;
	  public static final boolean SDK_FROM_1_1 = SDK_FROM_2;
	  
	  /**
	   * BASE is the lowest level code, so this flag and its two aliases are true on any device.
	   */
	  public static final boolean SDK_FROM_1 = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.BASE);
	  public static final boolean SDK_FROM_BASE = SDK_FROM_1;
	  public static final boolean SDK_FROM_1_0 = SDK_FROM_1;
	
}
