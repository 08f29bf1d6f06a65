/*
 * Exercises the sliding 3x3 puzzle through its screen. Nine tile buttons sit in three rows, and
 * their texts form a digit string with 0 as the gap; a control row holds reset, help and a status
 * text. Tests click tiles beside and away from the gap and force a near-solved grid through the
 * private cells field. They also check that reset only deals grids that can be solved.
 */
package com.vallatec.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
	private Game game;
	private final Button[] tiles = new Button[9];
	private ViewGroup controls;

	@Before
	public void setUp() {
		game = Robolectric.buildActivity(Game.class).setup().get();
		ViewGroup layout = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
		ViewGroup grid = (ViewGroup) layout.getChildAt(0);
		for (int i = 0; i < 9; i++) {
			// Tile i sits in row i / 3, column i % 3, so tile 5 is row 1, column 2.
			tiles[i] = (Button) ((ViewGroup) grid.getChildAt(i / 3)).getChildAt(i % 3);
		}
		controls = (ViewGroup) layout.getChildAt(1);
	}

	private String state() {
		return ((TextView) controls.getChildAt(2)).getText().toString();
	}

	private String grid() {
		StringBuilder grid = new StringBuilder();
		for (Button tile : tiles) {
			grid.append(tile.getText());
		}
		return grid.toString();
	}

	private int besideTheGap() {
		int gap = grid().indexOf('0');
		// Picks a horizontal neighbour that always exists: the tile to the right for a gap in the
		// left column, otherwise the tile to the left. Gap 3 gives 4, and gap 5 gives 4.
		return gap % 3 == 0 ? gap + 1 : gap - 1;
	}

	@Test
	public void onlyATileBesideTheGapSlidesAndCountsTheMove() {
		int gap = grid().indexOf('0');
		int beside = besideTheGap();
		// Moves both row and column on by one, wrapping, so the tile never shares a row or column
		// with the gap and cannot be adjacent. Gap 4 (row 1, column 1) gives row 2, column 2,
		// which is tile 8.
		int far = (gap / 3 + 1) % 3 * 3 + (gap % 3 + 1) % 3;
		String before = grid();
		tiles[far].performClick();
		assertEquals(before, grid());
		assertEquals("Moves: 0", state());

		tiles[beside].performClick();
		assertEquals("Moves: 1", state());
		assertEquals('0', grid().charAt(beside));
		assertEquals(before.charAt(beside), grid().charAt(gap));
	}

	@Test
	public void solvingTheGridShowsTheWinner() {
		// Puts the gap at index 1 with tile 1 to its left, so clicking tile 0 gives the solved
		// order 012345678. fill_grid redraws the buttons from cells.
		ReflectionHelpers.setField(game, "cells", new ArrayList<>(Arrays.asList(1, 0, 2, 3, 4, 5, 6, 7, 8)));
		game.fill_grid();
		tiles[0].performClick();
		assertEquals("012345678", grid());
		assertEquals("We have a winner", state());
		assertEquals(View.VISIBLE, controls.getChildAt(2).getVisibility());
		assertEquals(View.GONE, controls.getChildAt(1).getVisibility());
		// On a win, the first tile's background becomes a bitmap piece of the picture.
		assertTrue(tiles[0].getBackground() instanceof BitmapDrawable);
	}

	@Test
	public void resetDealsASolvableGridFromZeroMovesAndHelpShowsTheWholePicture() {
		tiles[besideTheGap()].performClick();
		String played = grid();
		controls.getChildAt(0).performClick();
		assertEquals("Moves: 0", state());
		assertNotEquals(played, grid());
		tiles[besideTheGap()].performClick();
		assertEquals("Moves: 1", state());
		for (int deal = 0; deal < 20; deal++) {
			controls.getChildAt(0).performClick();
			// Dropping the gap leaves the eight tiles in row order. A 3x3 grid can be solved
			// exactly when their inversion count is even; for example 12345687 has one inversion
			// and cannot be solved.
			String dealt = grid().replace("0", "");
			int inversions = 0;
			for (int i = 0; i < 8; i++)
				for (int j = i + 1; j < 8; j++)
					if (dealt.charAt(i) > dealt.charAt(j))
						inversions++;
			assertEquals("solvable deal " + grid(), 0, inversions % 2);
		}

		controls.getChildAt(1).performClick();
		Dialog help = ShadowDialog.getLatestDialog();
		assertTrue(help.isShowing());
		ImageView picture = (ImageView) ((FrameLayout) help.findViewById(android.R.id.content)).getChildAt(0);
		// The help picture's bitmap is as wide as the display.
		assertEquals(game.getWindowManager().getDefaultDisplay().getWidth(),
				((BitmapDrawable) picture.getBackground()).getBitmap().getWidth());
	}
}
