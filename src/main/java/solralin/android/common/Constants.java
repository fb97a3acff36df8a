/*
 * Declares no fields or methods; only empty instances can be created.
 */
package solralin.android.common;

public class Constants {

    public Constants() {}

 }
