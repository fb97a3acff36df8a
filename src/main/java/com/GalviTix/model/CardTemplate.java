/*
 * Holds fixed 5x5 boolean masks for bingo boards, where true marks a square in the pattern, plus
 * two static helpers that work on masks of that size. The masks are public, static and not final,
 * so every caller shares the same array objects. reverseMask flips a given mask in place, while
 * generateRandomMask builds and returns a new array. Both methods index through ROWS and COLS,
 * which fix the grid at 5 by 5.
 */
package com.GalviTix.model;

// Masks for bingo boards: digits, letters and other shapes on a 5x5 grid
public class CardTemplate {

    /**
     * O and X are shorthand for true and false so that the array literals below read as pictures.
     * They must stay declared above the masks, because a static initializer cannot refer by simple
     * name to a field declared later in the class.
     */
    private static boolean O = true;
    private static boolean X = false;
    /**
     * All 25 squares are false, so no square belongs to the pattern; inverting it with reverseMask
     * yields a full card.
     */
    public static boolean template_empty[][] = {
        {X,X,X,X,X},
        {X,X,X,X,X},
        {X,X,X,X,X},
        {X,X,X,X,X},
        {X,X,X,X,X}
    };
    /**
     * The digit masks keep columns 0 and 4 clear and draw the figure in the middle three columns,
     * while the letter masks further down use the full width.
     */
    public static boolean template_0[][] = {
        {X,O,O,O,X},
        {X,O,X,O,X},
        {X,O,X,O,X},
        {X,O,X,O,X},
        {X,O,O,O,X}
    };
    public static boolean template_1[][] = {
        {X,X,O,X,X},
        {X,O,O,X,X},
        {X,X,O,X,X},
        {X,X,O,X,X},
        {X,O,O,O,X}
    };
    public static boolean template_2[][] = {
        {X,O,O,O,X},
        {X,X,X,O,X},
        {X,O,O,O,X},
        {X,O,X,X,X},
        {X,O,O,O,X}
    };
    public static boolean template_3[][] = {
        {X,O,O,O,X},
        {X,X,X,O,X},
        {X,O,O,O,X},
        {X,X,X,O,X},
        {X,O,O,O,X}
    };
    public static boolean template_4[][] = {
        {X,O,X,O,X},
        {X,O,X,O,X},
        {X,O,O,O,X},
        {X,X,X,O,X},
        {X,X,X,O,X}
    };
    public static boolean template_5[][] = {
        {X,O,O,O,X},
        {X,O,X,X,X},
        {X,O,O,O,X},
        {X,X,X,O,X},
        {X,O,O,O,X}
    };
    public static boolean template_6[][] = {
        {X,O,O,O,X},
        {X,O,X,X,X},
        {X,O,O,O,X},
        {X,O,X,O,X},
        {X,O,O,O,X}
    };
    public static boolean template_7[][] = {
        {X,O,O,O,X},
        {X,X,X,O,X},
        {X,X,X,O,X},
        {X,X,X,O,X},
        {X,X,X,O,X}
    };
    public static boolean template_8[][] = {
        {X,O,O,O,X},
        {X,O,X,O,X},
        {X,O,O,O,X},
        {X,O,X,O,X},
        {X,O,O,O,X}
    };
    public static boolean template_9[][] = {
        {X,O,O,O,X},
        {X,O,X,O,X},
        {X,O,O,O,X},
        {X,X,X,O,X},
        {X,O,O,O,X}
    };
    public static boolean template_A[][] = {
        {O,O,O,O,O},
        {O,X,X,X,O},
        {O,O,O,O,O},
        {O,X,X,X,O},
        {O,X,X,X,O}
    };
    public static boolean template_B[][] = {
        {O,O,O,O,X},
        {O,X,X,X,O},
        {O,O,O,O,X},
        {O,X,X,X,O},
        {O,O,O,O,X}
    };
    public static boolean template_C[][] = {
        {O,O,O,O,O},
        {O,X,X,X,X},
        {O,X,X,X,X},
        {O,X,X,X,X},
        {O,O,O,O,O}
    };
    public static boolean template_D[][] = {
        {O,O,O,O,X},
        {O,X,X,X,O},
        {O,X,X,X,O},
        {O,X,X,X,O},
        {O,O,O,O,X}
    };
    public static boolean template_E[][] = {
        {O,O,O,O,O},
        {O,X,X,X,X},
        {O,O,O,O,O},
        {O,X,X,X,X},
        {O,O,O,O,O}
    };
    public static boolean template_F[][] = {
        {O,O,O,O,O},
        {O,X,X,X,X},
        {O,O,O,O,O},
        {O,X,X,X,X},
        {O,X,X,X,X}
    };
    public static boolean template_G[][] = {
        {O,O,O,O,O},
        {O,X,X,X,X},
        {O,X,O,O,O},
        {O,X,X,X,O},
        {O,O,O,O,O}
    };
    public static boolean template_H[][] = {
        {O,X,X,X,O},
        {O,X,X,X,O},
        {O,O,O,O,O},
        {O,X,X,X,O},
        {O,X,X,X,O}
    };
    public static boolean template_I[][] = {
        {O,O,O,O,O},
        {X,X,O,X,X},
        {X,X,O,X,X},
        {X,X,O,X,X},
        {O,O,O,O,O}
    };
    public static boolean template_J[][] = {
        {X,O,O,O,O},
        {X,X,X,X,O},
        {X,X,X,X,O},
        {O,X,X,X,O},
        {O,O,O,O,O}
    };
    public static boolean template_K[][] = {
        {O,X,X,O,X},
        {O,X,O,X,X},
        {O,O,X,X,X},
        {O,X,O,X,X},
        {O,X,X,O,X}
    };
    public static boolean template_L[][] = {
        {O,X,X,X,X },
        {O,X,X,X,X },
        {O,X,X,X,X },
        {O,X,X,X,X },
        {O,O,O,O,O }
    };
    public static boolean template_M[][] = {
        {O,X,X,X,O},
        {O,O,X,O,O},
        {O,X,O,X,O},
        {O,X,X,X,O},
        {O,X,X,X,O}
    };
    public static boolean template_N[][] = {
        {O,X,X,X,O},
        {O,O,X,X,O},
        {O,X,O,X,O},
        {O,X,X,O,O},
        {O,X,X,X,O}
    };
    /**
     * Holds the same pattern as template_F5 but is a separate array, so inverting one with
     * reverseMask leaves the other untouched.
     */
    public static boolean template_O[][] = {
        {O,O,O,O,O},
        {O,X,X,X,O},
        {O,X,X,X,O},
        {O,X,X,X,O},
        {O,O,O,O,O}
    };
    public static boolean template_P[][] = {
        {O,O,O,O,O},
        {O,X,X,X,O},
        {O,O,O,O,O},
        {O,X,X,X,X},
        {O,X,X,X,X}
    };
    public static boolean template_Q[][] = {
        {O,O,O,O,X},
        {O,X,X,O,X},
        {O,X,X,O,X},
        {O,X,X,O,X},
        {O,O,O,O,O}
    };
    public static boolean template_R[][] = {
        {O,O,O,O,X},
        {O,X,X,O,X},
        {O,O,O,O,X},
        {O,X,O,X,X},
        {O,X,X,O,X}
    };
    public static boolean template_S[][] = {
        {O,O,O,O,O},
        {O,X,X,X,X},
        {O,O,O,O,O},
        {X,X,X,X,O},
        {O,O,O,O,O}
    };
    public static boolean template_T[][] = {
        {O,O,O,O,O},
        {X,X,O,X,X},
        {X,X,O,X,X},
        {X,X,O,X,X},
        {X,X,O,X,X}
    };
    public static boolean template_U[][] = {
        {O,X,X,X,O},
        {O,X,X,X,O},
        {O,X,X,X,O},
        {O,X,X,X,O},
        {O,O,O,O,O}
    };
    public static boolean template_W[][] = {
        {O,X,X,X,O},
        {O,X,X,X,O},
        {O,X,O,X,O},
        {O,O,X,O,O},
        {O,X,X,X,O}
    };
    /**
     * Same cells as template_F7, kept as its own array object.
     */
    public static boolean template_X[][] = {
        {O,X,X,X,O},
        {X,O,X,O,X},
        {X,X,O,X,X},
        {X,O,X,O,X},
        {O,X,X,X,O}
    };
    public static boolean template_Y[][] = {
        {O,X,X,X,O},
        {X,O,X,O,X},
        {X,X,O,X,X},
        {X,X,O,X,X},
        {X,X,O,X,X}
    };
    public static boolean template_Z[][] = {
        {O,O,O,O,O},
        {X,X,X,O,X},
        {X,X,O,X,X},
        {X,O,X,X,X},
        {O,O,O,O,O}
    };
    /**
     * Sets the eight squares ringing the centre and leaves both the centre and the outer border
     * clear.
     */
    public static boolean template_F1[][] = {
        {X,X,X,X,X},
        {X,O,O,O,X},
        {X,O,X,O,X},
        {X,O,O,O,X},
        {X,X,X,X,X}
    };
    public static boolean template_F2[][] = {
        {X,X,O,X,X},
        {X,O,X,O,X},
        {O,X,X,X,O},
        {X,O,X,O,X},
        {X,X,O,X,X}
    };
    public static boolean template_F3[][] = {
        {O,O,O,O,O},
        {X,O,X,X,O},
        {X,X,O,X,O},
        {X,X,X,O,O},
        {X,X,X,X,O}
    };
    /**
     * Is template_F3 turned 180 degrees: its first row is F3's last row read right to left, and so
     * on down.
     */
    public static boolean template_F4[][] = {
        {O,X,X,X,X },
        {O,O,X,X,X },
        {O,X,O,X,X },
        {O,X,X,O,X },
        {O,O,O,O,O }
    };
    public static boolean template_F5[][] = {
        {O,O,O,O,O},
        {O,X,X,X,O},
        {O,X,X,X,O},
        {O,X,X,X,O},
        {O,O,O,O,O}
    };
    public static boolean template_F6[][] = {
        {X,X,O,X,X},
        {X,O,X,O,X},
        {O,O,O,O,O},
        {X,O,X,O,X},
        {X,X,O,X,X}
    };
    public static boolean template_F7[][] = {
        {O,X,X,X,O},
        {X,O,X,O,X},
        {X,X,O,X,X},
        {X,O,X,O,X},
        {O,X,X,X,O}
    };
    public static boolean template_F8[][] = {
        {X,X,O,X,X},
        {X,X,O,X,X},
        {O,O,O,O,O},
        {X,X,O,X,X},
        {X,X,O,X,X}
    };
    public static boolean template_F9[][] = {
        {O,X,O,X,O},
        {X,O,O,O,X},
        {O,O,O,O,O},
        {X,O,O,O,X},
        {O,X,O,X,O}
    };
    public static boolean template_F10[][] = {
        {X,O,X,O,X},
        {O,X,X,X,O},
        {X,X,O,X,X},
        {O,X,X,X,O},
        {X,O,X,O,X}
    };
    /**
     * F11 and F12 are exact complements: F11 sets the 13 squares where row plus column is even,
     * and F12 sets the 12 where it is odd.
     */
    public static boolean template_F11[][] = {
        {O,X,O,X,O},
        {X,O,X,O,X},
        {O,X,O,X,O},
        {X,O,X,O,X},
        {O,X,O,X,O}
    };
    public static boolean template_F12[][] = {
        {X,O,X,O,X},
        {O,X,O,X,O},
        {X,O,X,O,X},
        {O,X,O,X,O},
        {X,O,X,O,X}
    };
    /**
     * template_F14 is this mask mirrored left to right; for example, row 0 here, O,O,O,X,X, reads
     * X,X,O,O,O there.
     */
    public static boolean template_F13[][] = {
        {O,O,O,X,X},
        {O,X,O,X,X},
        {O,O,O,O,O},
        {X,X,O,X,O},
        {X,X,O,O,O}
    };
    public static boolean template_F14[][] = {
        {X,X,O,O,O},
        {X,X,O,X,O},
        {O,O,O,O,O},
        {O,X,O,X,X},
        {O,O,O,X,X}
    };
    /**
     * Sets whole rows 0, 2 and 4, which is 15 squares; F16 sets rows 1 to 3 and F17 columns 1 to
     * 3, also 15 each.
     */
    public static boolean template_F15[][] = {
        {O,O,O,O,O},
        {X,X,X,X,X},
        {O,O,O,O,O},
        {X,X,X,X,X},
        {O,O,O,O,O}
    };
    public static boolean template_F16[][] = {
        {X,X,X,X,X},
        {O,O,O,O,O},
        {O,O,O,O,O},
        {O,O,O,O,O},
        {X,X,X,X,X}
    };
    public static boolean template_F17[][] = {
        {X,O,O,O,X},
        {X,O,O,O,X},
        {X,O,O,O,X},
        {X,O,O,O,X},
        {X,O,O,O,X}
    };
    public static boolean template_F18[][] = {
        {O,X,O,X,O},
        {O,X,O,X,O},
        {O,X,O,X,O},
        {O,X,O,X,O},
        {O,X,O,X,O}
    };
    public static boolean template_F19[][] = {
        {O,O,X,X,O},
        {O,O,X,O,X},
        {X,X,O,X,X},
        {X,O,X,O,O},
        {O,X,X,O,O}
    };
    public static boolean template_F20[][] = {
        {X,X,O,X,X},
        {X,O,O,O,X},
        {O,O,O,O,O},
        {X,X,O,X,X},
        {X,X,O,X,X}
    };
    public static boolean template_F21[][] = {
        {O,X,X,X,X},
        {O,X,O,O,O},
        {O,X,O,X,O},
        {O,X,X,X,O},
        {O,O,O,O,O}
    };
    public static boolean template_F22[][] = {
        {O,X,O,X,O},
        {O,O,O,O,O},
        {X,O,X,O,X},
        {O,O,O,O,O},
        {O,X,O,X,O}
    };
    public static boolean template_F23[][] = {
        {O,X,O,X,O},
        {O,X,O,X,O},
        {O,O,O,O,O},
        {X,O,X,O,X},
        {X,O,X,O,X}
    };
    public static boolean template_F24[][] = {
        {O,O,O,X,X},
        {X,X,O,O,O},
        {O,O,O,X,X},
        {X,X,O,O,O},
        {O,O,O,X,X}
    };
    public static boolean template_F25[][] = {
        {O,O,X,O,O },
        {X,O,O,O,X },
        {O,O,X,O,O },
        {X,O,O,O,X },
        {O,O,X,O,O }
    };
    public static boolean template_F26[][] = {
        {O,O,O,O,O},
        {O,O,O,O,O},
        {X,X,X,X,X},
        {O,O,X,O,O},
        {O,O,X,O,O}
    };
    public static boolean template_F27[][] = {
        {O,O,O,X,O},
        {O,O,O,X,O},
        {O,O,O,X,O},
        {X,X,X,X,O},
        {O,O,O,O,O}
    };
    public static boolean template_F28[][] = {
        {O,O,O,X,X},
        {X,X,O,X,X},
        {O,X,O,O,O},
        {O,X,X,X,O},
        {O,O,O,O,O}
    };
    public static boolean template_F29[][] = {
        {X,O,X,O,X},
        {O,O,O,O,O},
        {X,O,X,O,X},
        {O,O,O,O,O},
        {X,O,X,O,X}
    };
    public static boolean template_F30[][] = {
        {X,X,X,X,X},
        {O,O,X,O,O},
        {O,O,O,O,O},
        {X,O,O,O,X},
        {X,X,O,X,X}
    };

    // Inverts every square of the mask in place
    public static void reverseMask(boolean template[][])
    {
        // Walks exactly ROWS by COLS cells, so a mask smaller than 5x5 throws
        // ArrayIndexOutOfBoundsException and cells beyond that range are left as they were.
        // Passing one of the public masks above changes it for every later reader of that field.
        for (int i=0; i < ROWS; i++) { 
            for (int j=0; j < COLS; j++) {
                // Each cell becomes its opposite, so applying the method twice restores the mask;
                // on template_empty all 25 squares turn true.
                if(template[i][j] == true) {
                    template[i][j] = false;
                }
                else {
                    template[i][j] = true;
                }
            } 
        }

    }
    
    // Builds a mask with numSquares distinct random squares set (a random count from 1 to 25 when 0)
    public static boolean[][] generateRandomMask(int numSquares) {
    	// 25 equals ROWS times COLS, the number of cells a flat index can address.
    	int max = 25;
    	int total;
    	if (numSquares == 0) {
    		// Math.random() returns a value in [0,1), so 25 times it, truncated, lies in 0..24,
    		// and adding 1 gives a count from 1 to 25; a draw of 0.5 gives 12 + 1 = 13.
    		total = (int) (max * Math.random()) + 1;
    	} else {
    		// A negative count means the loop below never runs, so the result is an all-false
    		// mask.
    		total = numSquares;
    	}
        boolean[][] template;
        // A new Java boolean array starts with every cell false, so only the drawn squares end up
        // true.
        template = new boolean[ROWS][COLS];
        for (int i=0; i < total; i++) { 
        	// Random position from starting 0 to max-1
        	int num = (int) (max * Math.random());
        	
        	// Turns the flat index into grid coordinates in row-major order: num 17 gives row 17 /
        	// 5 = 3 and column 17 % 5 = 2.
        	int row = num / ROWS;
        	int col = num % COLS;
        	
            // Logic to ensure we're not already on a triggered square
            if (row < ROWS && col < COLS) {
            	if (template[row][col] == false) {
            		template[row][col] = true;
            	} else {
            		// Decrementing i keeps a collision from counting toward total, so the loop
            		// ends only after total distinct squares are true. Retries grow as the mask
            		// fills; asking for all 25 needs about 25 draws on average just to find the
            		// last clear square.
            		i--;
            	}
            }
        }
        
        // The array is newly allocated on each call, so the caller may change it without touching
        // any shared mask.
        return template;
    }
    
    /**
     * Static final ints set from constants are compile-time constants, so the methods above may
     * use them even though they are declared last. The literal masks and max stay sized for 5x5
     * regardless of these values.
     */
    final static int ROWS=5, COLS=5;
}
