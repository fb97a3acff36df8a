/*
 * Holds an ordered list of boolean-grid card templates for the game, filled from the static
 * template constants in CardTemplate and grouped by level number. Both constructors start with an
 * empty list. The boolean constructor fills it with the empty template and then every group from 1
 * to 7, calling loadLevel with clear set only on the first call. loadLevelSummary replaces the
 * list with one template per level, and reverseLevel passes each held template to
 * CardTemplate.reverseMask. A Difficulty object is stored alongside, but none of the loading
 * methods use it.
 */
package com.GalviTix.model;

import java.util.ArrayList;
import java.util.List;

public class Level {

	/**
	 * Codes accepted by loadLevel: LEVEL_EMPTY selects the single empty template, and 1 to 7 each
	 * select a group of eight to ten templates.
	 */
	public final static int LEVEL_EMPTY = 0;
	public final static int LEVEL_1 = 1;
	public final static int LEVEL_2 = 2;
	public final static int LEVEL_3 = 3;
	public final static int LEVEL_4 = 4;
	public final static int LEVEL_5 = 5;
	public final static int LEVEL_6 = 6;
	public final static int LEVEL_7 = 7;
	/**
	 * Templates in load order; loadLevel adds the CardTemplate array references themselves to this
	 * list.
	 */
	private List<boolean[][]> level = null;
	/**
	 * Only stored and returned here; neither reverseLevel nor loadLevel reads this flag.
	 */
	private boolean reverseCardTemplate = false;
	/**
	 * Stays null until setDifficulty(Difficulty) is called, because both constructors set it to
	 * null.
	 */
	private Difficulty difficulty = null;

	public Level() {
		level = new ArrayList<boolean[][]>();
		difficulty = null;
	}

	/**
	 * With all set to true, the list ends up holding 66 templates: 1 empty template, then 10, 8,
	 * 8, 9, 10, 10 and 10 for levels 1 to 7.
	 */
	public Level(boolean all) {
		level = new ArrayList<boolean[][]>();
		difficulty = null;
		if (all) {
			// Only this first call clears the list, so each later call appends its group after the
			// previous ones.
			loadLevel(LEVEL_EMPTY, true);
			loadLevel(LEVEL_1, false);
			loadLevel(LEVEL_2, false);
			loadLevel(LEVEL_3, false);
			loadLevel(LEVEL_4, false);
			loadLevel(LEVEL_5, false);
			loadLevel(LEVEL_6, false);
			loadLevel(LEVEL_7, false);
		}
	}

	public Difficulty getDifficulty() {
		return difficulty;
	}

	public void setDifficulty(Difficulty difficulty) {
		this.difficulty = difficulty;
	}

	/**
	 * Forwards to the held Difficulty, so this throws NullPointerException unless
	 * setDifficulty(Difficulty) has already stored one.
	 */
	public void setDifficulty(int diffLevel) {
		difficulty.setDifficulty(diffLevel);
	}

	public boolean isReverseCardTemplate() {
		return reverseCardTemplate;
	}

	public void setReverseCardTemplate(boolean reverseCardTemplate) {
		this.reverseCardTemplate = reverseCardTemplate;
	}

	/**
	 * Returns the live list, not a copy, so changes made by the caller show up in this Level.
	 */
	public List<boolean[][]> getLevel() {
		return level;
	}

	/**
	 * Later loadLevel, loadLevelSummary and reverseLevel calls work on the list passed here; a
	 * null list makes them throw.
	 */
	public void setLevel(List<boolean[][]> level) {
		this.level = level;
	}

	/**
	 * Appends the group for numLevel, after first emptying the list when clear is true. An unknown
	 * number adds nothing, so loadLevel(9, true) leaves the list empty.
	 */
	public void loadLevel(int numLevel, boolean clear) {
		if (clear) {
			level.clear();
		}
		switch (numLevel) {
		case LEVEL_EMPTY:
			level.add(com.GalviTix.model.CardTemplate.template_empty);
			break;
		case LEVEL_1:
			level.add(com.GalviTix.model.CardTemplate.template_0);
			level.add(com.GalviTix.model.CardTemplate.template_1);
			level.add(com.GalviTix.model.CardTemplate.template_2);
			level.add(com.GalviTix.model.CardTemplate.template_3);
			level.add(com.GalviTix.model.CardTemplate.template_4);
			level.add(com.GalviTix.model.CardTemplate.template_5);
			level.add(com.GalviTix.model.CardTemplate.template_6);
			level.add(com.GalviTix.model.CardTemplate.template_7);
			level.add(com.GalviTix.model.CardTemplate.template_8);
			level.add(com.GalviTix.model.CardTemplate.template_9);
			break;
		case LEVEL_2:
			level.add(com.GalviTix.model.CardTemplate.template_A);
			level.add(com.GalviTix.model.CardTemplate.template_B);
			level.add(com.GalviTix.model.CardTemplate.template_C);
			level.add(com.GalviTix.model.CardTemplate.template_D);
			level.add(com.GalviTix.model.CardTemplate.template_E);
			level.add(com.GalviTix.model.CardTemplate.template_F);
			level.add(com.GalviTix.model.CardTemplate.template_G);
			level.add(com.GalviTix.model.CardTemplate.template_H);
			break;
		case LEVEL_3:
			level.add(com.GalviTix.model.CardTemplate.template_I);
			level.add(com.GalviTix.model.CardTemplate.template_J);
			level.add(com.GalviTix.model.CardTemplate.template_K);
			level.add(com.GalviTix.model.CardTemplate.template_L);
			level.add(com.GalviTix.model.CardTemplate.template_M);
			level.add(com.GalviTix.model.CardTemplate.template_N);
			level.add(com.GalviTix.model.CardTemplate.template_O);
			level.add(com.GalviTix.model.CardTemplate.template_P);
			break;
		case LEVEL_4:
			level.add(com.GalviTix.model.CardTemplate.template_Q);
			level.add(com.GalviTix.model.CardTemplate.template_R);
			level.add(com.GalviTix.model.CardTemplate.template_S);
			level.add(com.GalviTix.model.CardTemplate.template_T);
			level.add(com.GalviTix.model.CardTemplate.template_U);
			level.add(com.GalviTix.model.CardTemplate.template_W);
			level.add(com.GalviTix.model.CardTemplate.template_X);
			level.add(com.GalviTix.model.CardTemplate.template_Y);
			level.add(com.GalviTix.model.CardTemplate.template_Z);
			break;
		case LEVEL_5:
			level.add(com.GalviTix.model.CardTemplate.template_F1);
			level.add(com.GalviTix.model.CardTemplate.template_F2);
			level.add(com.GalviTix.model.CardTemplate.template_F3);
			level.add(com.GalviTix.model.CardTemplate.template_F4);
			level.add(com.GalviTix.model.CardTemplate.template_F5);
			level.add(com.GalviTix.model.CardTemplate.template_F6);
			level.add(com.GalviTix.model.CardTemplate.template_F7);
			level.add(com.GalviTix.model.CardTemplate.template_F8);
			level.add(com.GalviTix.model.CardTemplate.template_F9);
			level.add(com.GalviTix.model.CardTemplate.template_F10);
			break;
		case LEVEL_6:
			level.add(com.GalviTix.model.CardTemplate.template_F11);
			level.add(com.GalviTix.model.CardTemplate.template_F12);
			level.add(com.GalviTix.model.CardTemplate.template_F13);
			level.add(com.GalviTix.model.CardTemplate.template_F14);
			level.add(com.GalviTix.model.CardTemplate.template_F15);
			level.add(com.GalviTix.model.CardTemplate.template_F16);
			level.add(com.GalviTix.model.CardTemplate.template_F17);
			level.add(com.GalviTix.model.CardTemplate.template_F18);
			level.add(com.GalviTix.model.CardTemplate.template_F19);
			level.add(com.GalviTix.model.CardTemplate.template_F20);
			break;
		case LEVEL_7:
			level.add(com.GalviTix.model.CardTemplate.template_F21);
			level.add(com.GalviTix.model.CardTemplate.template_F22);
			level.add(com.GalviTix.model.CardTemplate.template_F23);
			level.add(com.GalviTix.model.CardTemplate.template_F24);
			level.add(com.GalviTix.model.CardTemplate.template_F25);
			level.add(com.GalviTix.model.CardTemplate.template_F26);
			level.add(com.GalviTix.model.CardTemplate.template_F27);
			level.add(com.GalviTix.model.CardTemplate.template_F28);
			level.add(com.GalviTix.model.CardTemplate.template_F29);
			level.add(com.GalviTix.model.CardTemplate.template_F30);
			break;

		default:
			break;
		}
	}

	/**
	 * Carga un resumen de todos los niveles únicamente con un patrón para
	 * facilitar su identificación
	 */
	public void loadLevelSummary() {
		// Leaves exactly seven templates, the first of each group from level 1 to 7 in order; the
		// empty template is not included.
		level.clear();
		level.add(com.GalviTix.model.CardTemplate.template_0);
		level.add(com.GalviTix.model.CardTemplate.template_A);
		level.add(com.GalviTix.model.CardTemplate.template_I);
		level.add(com.GalviTix.model.CardTemplate.template_Q);
		level.add(com.GalviTix.model.CardTemplate.template_F1);
		level.add(com.GalviTix.model.CardTemplate.template_F11);
		level.add(com.GalviTix.model.CardTemplate.template_F21);

	}

	/**
	 * Goes through the list in order, so a template added twice is passed to reverseMask twice.
	 */
	public void reverseLevel() {
		for (boolean[][] template : this.level) {
			com.GalviTix.model.CardTemplate.reverseMask(template);
		}

	}
}
