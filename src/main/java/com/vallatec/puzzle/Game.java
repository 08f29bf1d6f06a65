/*
 * Runs a 3x3 sliding-tile puzzle cut from a picture chosen at random from asset images whose names
 * are listed, separated by "-", in a text asset. onCreate reads that list, then createView builds
 * nine grid buttons and a bottom row holding reset, help and a status text, and starts a round
 * through setGame. setGame scales the picture to the window, cuts it into nine tiles in imgs,
 * deals a solvable order into cells and paints it with fill_grid. Each grid tap goes to makeMove,
 * which slides the tapped tile into the empty cell when they are adjacent, repaints, counts the
 * move and checks for the goal order.
 */
package com.vallatec.puzzle;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class Game extends Activity {
	/**
	 * Index is the grid position in row-major order and value is the tile number, with 0 marking
	 * the empty cell; it always holds each of 0..8 exactly once.
	 */
	private ArrayList<Integer> cells;
	/**
	 * Solved order: tile v sits at position v, so the empty cell ends in the top-left corner.
	 */
	private static final Integer[] goal = { 0, 1, 2, 3, 4, 5, 6, 7, 8 };
	/**
	 * Row-major grid buttons; buttons[i] shows the tile held in cells.get(i).
	 */
	private Button[] buttons;
	private String[] listImages;
	private String listImagesFromText;
	private RelativeLayout layout;
	private int WINDOW_HEIGHT, WINDOW_WIDTH;
	/**
	 * Size of one cell, a third of the window using integer division, so a 1000-pixel width gives
	 * 333 and leaves one unused pixel.
	 */
	private int ROW_HEIGHT, ROW_WIDTH;
	/**
	 * imgs[r][c] is the tile cut from row r and column c of btmGame; tile number v uses imgs[v /
	 * 3][v % 3].
	 */
	private Bitmap[][] imgs;
	private Button btnReset;
	private Bitmap btmReset;
	/**
	 * Whole scaled picture of the current round, shown by the help dialog.
	 */
	private Bitmap btmGame;
	private Bitmap btmHelp;
	private Button btnHelp;
	private TextView tvState;
	private int countMoves;
	/**
	 * Set true at the start of each makeMove and cleared only when the tapped tile borders the
	 * empty cell.
	 */
	private Boolean bad_move = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The list must be loaded before createView, because createView calls setGame, which picks
		// from listImages.
		listImagesFromText = readFromFile(Game.this, "puzzle/imgs.txt");
		listImages = listImagesFromText.split("-");
		createView();

	}

	public void createView() {
		WINDOW_WIDTH = getWindowManager().getDefaultDisplay().getWidth();
		WINDOW_HEIGHT = getWindowManager().getDefaultDisplay().getHeight();
		// Each grid button gets exactly this size, so the three rows match the tile crops made in
		// setGame.
		ROW_WIDTH = WINDOW_WIDTH / 3;
		ROW_HEIGHT = WINDOW_HEIGHT / 3;
		countMoves = 0;
		Button[] b = { new Button(this), new Button(this), new Button(this),
				new Button(this), new Button(this), new Button(this),
				new Button(this), new Button(this), new Button(this) };
		this.layout = new RelativeLayout(this);
		this.layout.setBackgroundColor(Color.WHITE);
		LinearLayout layoutRootGame = new LinearLayout(this);
		layoutRootGame.setOrientation(LinearLayout.VERTICAL);
		layoutRootGame.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		LinearLayout layoutRowGame1 = new LinearLayout(this);
		layoutRowGame1.setOrientation(LinearLayout.HORIZONTAL);
		layoutRowGame1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		b[0].setLayoutParams(new LinearLayout.LayoutParams(ROW_WIDTH,
				ROW_HEIGHT));
		// A text size of zero hides the tile number that fill_grid stores as button text and
		// makeMove reads back.
		b[0].setTextSize(0.0f);
		layoutRowGame1.addView(b[0]);
		b[1].setLayoutParams(new LinearLayout.LayoutParams(ROW_WIDTH,
				ROW_HEIGHT));
		b[1].setTextSize(0.0f);
		layoutRowGame1.addView(b[1]);
		b[2].setLayoutParams(new LinearLayout.LayoutParams(ROW_WIDTH,
				ROW_HEIGHT));
		b[2].setTextSize(0.0f);
		layoutRowGame1.addView(b[2]);
		LinearLayout layoutRowGame2 = new LinearLayout(this);
		layoutRowGame2.setOrientation(LinearLayout.HORIZONTAL);
		layoutRowGame2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		b[3].setLayoutParams(new LinearLayout.LayoutParams(ROW_WIDTH,
				ROW_HEIGHT));
		b[3].setTextSize(0.0f);
		layoutRowGame2.addView(b[3]);
		b[4].setLayoutParams(new LinearLayout.LayoutParams(ROW_WIDTH,
				ROW_HEIGHT));
		b[4].setTextSize(0.0f);
		layoutRowGame2.addView(b[4]);
		b[5].setLayoutParams(new LinearLayout.LayoutParams(ROW_WIDTH,
				ROW_HEIGHT));
		b[5].setTextSize(0.0f);
		layoutRowGame2.addView(b[5]);
		LinearLayout layoutRowGame3 = new LinearLayout(this);
		layoutRowGame3.setOrientation(LinearLayout.HORIZONTAL);
		layoutRowGame3.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		b[6].setLayoutParams(new LinearLayout.LayoutParams(ROW_WIDTH,
				ROW_HEIGHT));
		b[6].setTextSize(0.0f);
		layoutRowGame3.addView(b[6]);
		b[7].setLayoutParams(new LinearLayout.LayoutParams(ROW_WIDTH,
				ROW_HEIGHT));
		b[7].setTextSize(0.0f);
		layoutRowGame3.addView(b[7]);
		b[8].setLayoutParams(new LinearLayout.LayoutParams(ROW_WIDTH,
				ROW_HEIGHT));
		b[8].setTextSize(0.0f);
		layoutRowGame3.addView(b[8]);
		LinearLayout layoutRowGame4 = new LinearLayout(this);
		layoutRowGame4.setOrientation(LinearLayout.HORIZONTAL);
		layoutRowGame4
				.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		btmReset = getBitmapFromAsset(getBaseContext(), "puzzle/btnReset.png");
		btmHelp = getBitmapFromAsset(getBaseContext(), "puzzle/btnHelp.png");
		// Reset and help share these fixed 80x80 pixel params.
		LinearLayout.LayoutParams llButton = new LinearLayout.LayoutParams(80,
				80);
		llButton.gravity = Gravity.CENTER;
		btnReset = new Button(this);
		btnReset.setBackgroundDrawable(new BitmapDrawable(getResources(),
				btmReset));
		btnReset.setLayoutParams(llButton);
		btnReset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setGame();
			}
		});

		btnHelp = new Button(this);
		btnHelp.setLayoutParams(llButton);
		btnHelp.setBackgroundDrawable(new BitmapDrawable(getResources(),
				btmHelp));
		btnHelp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showImage();
			}
		});
		layoutRowGame4.addView(btnReset);
		layoutRowGame4.addView(btnHelp);
		tvState = new TextView(this);
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 80);
		tvState.setLayoutParams(lparams);
		tvState.setGravity(Gravity.CENTER_HORIZONTAL);
		tvState.setTextColor(Color.RED);
		tvState.setTextSize(30.0f);
		layoutRowGame4.addView(tvState);
		layoutRootGame.addView(layoutRowGame1);
		layoutRootGame.addView(layoutRowGame2);
		layoutRootGame.addView(layoutRowGame3);
		layout.addView(layoutRootGame);
		layout.addView(layoutRowGame4);
		// buttons, tvState and btnHelp must all exist before setGame runs, since setGame and
		// fill_grid write to them.
		buttons = b;
		setGame();
		// Listeners are attached once here; later rounds from the reset button reuse the same
		// buttons and only repaint them.
		for (int i = 0; i < 9; i++) {
			buttons[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					makeMove((Button) v);
				}
			});
		}
		setContentView(layout);
	}

	/**
	 * Concatenates all lines with no separator between them, so image names that span lines still
	 * need a "-" between them; on an error it returns whatever was read before it.
	 */
	public String readFromFile(Context context, String fileName) {
		StringBuilder returnString = new StringBuilder();
		InputStream fIn = null;
		InputStreamReader isr = null;
		BufferedReader input = null;
		try {
			AssetManager am = context.getResources().getAssets();
			fIn = am.open(fileName, AssetManager.ACCESS_RANDOM);
			isr = new InputStreamReader(fIn);
			input = new BufferedReader(isr);
			String line = "";
			while ((line = input.readLine()) != null) {
				returnString.append(line);
			}
		} catch (Exception e) {
			e.getMessage();
		} finally {
			try {
				if (isr != null)
					isr.close();
				if (fIn != null)
					fIn.close();
				if (input != null)
					input.close();
			} catch (Exception e2) {
				e2.getMessage();
			}
		}
		return returnString.toString();
	}

	/**
	 * Shows the full picture of the current round in an untitled dialog at half the window size as
	 * a hint.
	 */
	public void showImage() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
				Color.TRANSPARENT));

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {
			}
		});
		ImageView imageView = new ImageView(this);
		imageView.setBackgroundDrawable(new BitmapDrawable(getResources(),
				btmGame));
		dialog.addContentView(imageView, new RelativeLayout.LayoutParams(
				WINDOW_WIDTH / 2, WINDOW_HEIGHT / 2));
		dialog.show();
	}

	public void setGame() {
		this.tvState.setVisibility(View.GONE);
		Random generator = new Random();
		// Picks the image for this round uniformly from listImages.
		int index = generator.nextInt(listImages.length);
		imgs = new Bitmap[3][3];
		this.btmGame = getBitmapFromAsset(this.getBaseContext(), "puzzle/"
				+ this.listImages[index]);
		// Scaling to the full window makes three cells per side fit inside the bitmap, so every
		// crop below stays in bounds.
		btmGame = Bitmap
				.createScaledBitmap(btmGame, WINDOW_WIDTH, WINDOW_HEIGHT,
						false);
		// cut the scaled picture into a 3x3 grid of tiles
		for (int r = 0; r < 3; r++) {
			for (int c = 0; c < 3; c++) {
				// With ROW_WIDTH 360, the tile at r = 1, c = 2 starts at x = 720 and y =
				// ROW_HEIGHT.
				imgs[r][c] = Bitmap.createBitmap(btmGame, c * ROW_WIDTH, r
						* ROW_HEIGHT, ROW_WIDTH, ROW_HEIGHT);
			}
		}
		this.btnHelp.setVisibility(View.VISIBLE);
		cells = new ArrayList<Integer>();
		countMoves = 0;
		tvState.setText("Moves: 0");
		for (int i = 0; i < 9; i++) {
			cells.add(i);
		}
		Collections.shuffle(cells);
		// A 3x3 deal is solvable only with an even number of inversions among the tiles; swapping
		// two tiles flips it.
		int inversions = 0;
		// For example, an order starting 1, 0, 3, 2 counts one inversion for the pair (3, 2),
		// while the empty cell is skipped.
		for (int i = 0; i < 9; i++)
			for (int j = i + 1; j < 9; j++)
				if (cells.get(i) != 0 && cells.get(j) != 0 && cells.get(i) > cells.get(j))
					inversions++;
		if (inversions % 2 != 0)
			Collections.swap(cells, cells.get(0) == 0 ? 1 : 0, cells.get(8) == 0 ? 7 : 8);
		fill_grid();
	}

	/**
	 * Returns null when the asset cannot be opened or decoded, because the exception is swallowed.
	 */
	public static Bitmap getBitmapFromAsset(Context context, String filePath) {
		AssetManager assetManager = context.getAssets();
		InputStream istr;
		Bitmap bitmap = null;
		try {
			istr = assetManager.open(filePath);
			bitmap = BitmapFactory.decodeStream(istr);
			istr.close();
		} catch (Exception e) {
		}
		return bitmap;
	}

	public void makeMove(Button b) {
		bad_move = true;
		// The tile number comes from the button text written by fill_grid.
		int b_text = Integer.parseInt((String) b.getText());
		int b_pos = find_pos(b_text);
		int empty_pos = find_pos(0);
		// a tile may only move into the empty cell when it is a direct neighbour
		switch (empty_pos) {
		case 0:
			if (b_pos == 1 || b_pos == 3) {
				bad_move = false;
			}
			break;
		case 1:
			if (b_pos == 0 || b_pos == 2 || b_pos == 4) {
				bad_move = false;
			}
			break;
		case 2:
			if (b_pos == 1 || b_pos == 5) {
				bad_move = false;
			}
			break;
		case 3:
			if (b_pos == 0 || b_pos == 4 || b_pos == 6) {
				bad_move = false;
			}
			break;
		case 4:
			if (b_pos == 1 || b_pos == 3 || b_pos == 5 || b_pos == 7) {
				bad_move = false;
			}
			break;
		case 5:
			if (b_pos == 2 || b_pos == 4 || b_pos == 8) {
				bad_move = false;
			}
			break;
		case 6:
			if (b_pos == 3 || b_pos == 7) {
				bad_move = false;
			}
			break;
		case 7:
			if (b_pos == 4 || b_pos == 6 || b_pos == 8) {
				bad_move = false;
			}
			break;
		case 8:
			if (b_pos == 5 || b_pos == 7) {
				bad_move = false;
			}
			break;
		}
		if (!bad_move) {

			// Each remove and add pair replaces one value in place, keeping the size at nine. For
			// example, with the tile 1 at position 0 and the empty cell at 1, position 0 becomes 0
			// and position 1 becomes 1.
			cells.remove(b_pos);
			cells.add(b_pos, 0);
			cells.remove(empty_pos);
			cells.add(empty_pos, b_text);
			fill_grid();
			countMoves++;
			tvState.setText("Moves: " + countMoves);
			for (int i = 0; i < 9; i++) {
				// Stops at the first position that differs from goal, so the win handling runs
				// only when all nine match.
				if (cells.get(i) != goal[i]) {
					return;
				}
			}
			// On a win, the help button hides, and the empty cell at position 0 gets the top-left
			// tile so the picture is complete.
			this.btnHelp.setVisibility(View.GONE);
			this.buttons[0].setBackgroundDrawable(new BitmapDrawable(
					getResources(), imgs[0][0]));
			this.tvState.setVisibility(View.VISIBLE);
			this.tvState.setText("We have a winner");
		}
	}

	public void fill_grid() {
		for (int i = 0; i < 9; i++) {
			// Tile 7, for example, is painted with imgs[2][1], while the empty cell is painted
			// plain red.
			if (cells.get(i) != 0) {
				buttons[i].setBackgroundDrawable(new BitmapDrawable(
						getResources(), imgs[cells.get(i) / 3][cells.get(i) % 3]));
			} else {
				buttons[i].setBackgroundColor(Color.RED);
			}
			// The text is written for every cell, the empty one included, so makeMove can identify
			// any tapped button.
			buttons[i].setText(String.valueOf(cells.get(i)));
		}
	}

	/**
	 * Linear search that returns 9 when the value is absent, which cannot happen while cells holds
	 * each of 0..8 once.
	 */
	public int find_pos(int element) {
		int n;
		for (n = 0; n < 9; n++)
			if (this.cells.get(n) == element)
				break;
		return n;
	}
}
