/*
 * Builds an editable collage screen from image paths passed in the launching intent. The images
 * are decoded on a background thread into a CollageView, which sits in one container above a 5x4
 * grid of background cells and below stickers and a movable text view. One horizontal RecyclerView
 * is shared by the background, sticker and font tabs, which swap its adapter. onCreate must load
 * the asset name lists before initViews, because the adapters are built from them. Saving captures
 * the container as a bitmap, opens PreviewActivity on the newest saved file, shows an interstitial
 * ad and closes this screen.
 */
package com.eldalix.familyphotoeditor;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.transition.TransitionManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.eldalix.familyphotoeditor.adapters.CollageBackgroundAdapter;
import com.eldalix.familyphotoeditor.adapters.FontAdapter;
import com.eldalix.familyphotoeditor.adapters.StickerAdapter;
import com.eldalix.familyphotoeditor.utils.AdManager;
import com.eldalix.familyphotoeditor.utils.FontManager;
import com.eldalix.familyphotoeditor.utils.ImageSaver;
import com.eldalix.familyphotoeditor.utils.PreferenceManager;
import com.eldalix.familyphotoeditor.views.CollageView;
import com.eldalix.familyphotoeditor.views.FontSelectorView;
import com.eldalix.familyphotoeditor.views.StickerView;
import com.rtugeek.android.colorseekbar.ColorSeekBar;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Acts as click listener for the bottom tabs and as the selection callback for both the background
 * and the sticker adapters, so all picker events end up in this class.
 */
public class CollageActivity extends AppCompatActivity implements View.OnClickListener, CollageBackgroundAdapter.OnBackgroundSelectedListener, StickerAdapter.OnStickerSelectedListener {
    private ProgressBar loadingProgress;

    private RecyclerView stickerList;
    private StickerAdapter stickerAdapter;
    private CollageBackgroundAdapter backgroundAdapter;
    private FontAdapter fontAdapter;
    private FontSelectorView textView;

    private LinearLayout stickersTab;
    private LinearLayout textTab;
    private LinearLayout saveTab;
    private LinearLayout backgroundTab;

    private LinearLayout listContainer;
    private LinearLayout colorSeekLayout;
    private ImageView navArrow;
    private ColorSeekBar colorSlider;

    private RelativeLayout imagesContainer;
    private CollageView collageView;
    private StickerView currentSticker;

    private LinearLayout gridContainer;
    /**
     * Every sticker currently in imagesContainer, kept in add order, except where a bring-to-front
     * reorders it; entries are removed when a sticker deletes itself.
     */
    private ArrayList<StickerView> stickerViews;
    /**
     * Grid sizes used for the cell arrays, for the layout weight sums in buildGrid, and for the
     * loops in onBackgroundSelected.
     */
    private final int columnCount = 4;
    private final int rowCount = 5;
    /**
     * Indexed as cells[row][column]: the grid has 5 horizontal rows of 4 cells each.
     */
    private ImageView[][] cells = new ImageView[rowCount][columnCount];
    /**
     * One horizontal LinearLayout per row.
     */
    private LinearLayout[] rowLayouts = new LinearLayout[rowCount];
    /**
     * Used here only to capture imagesContainer as a bitmap when the collage is saved.
     */
    private FontManager bitmapHelper = FontManager.getInstance();

    private String[] fontNames;
    private ArrayList<String> stickerNames;
    private ArrayList<String> backgroundNames;

    /**
     * Decodes with inSampleSize 4, so each side is a quarter of the file's size: a 4000x3000 photo
     * becomes 1000x750, about one sixteenth of the pixels, which keeps many full photos in memory
     * at once.
     */
    private Drawable loadDrawable(Uri imageUri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 4;
        Bitmap bitmap = BitmapFactory.decodeFile(imageUri.getPath(), options);
        return new BitmapDrawable(Resources.getSystem(), bitmap);
    }

    /**
     * Returns one drawable per path, in the same order as the input array; it is called from
     * doInBackground, so decoding happens off the UI thread.
     */
    private ArrayList<Drawable> loadDrawables(String[] imagesList) {
        ArrayList<Drawable> drawables = new ArrayList<>();
        for (int i = 0; i < imagesList.length; i++) {
            drawables.add(loadDrawable(Uri.parse(imagesList[i])));
        }

        return drawables;
    }

    /**
     * The drawable must be a BitmapDrawable because its bitmap is unwrapped directly. The listener
     * closes over this sticker, so each sticker handles its own delete, select and front requests.
     */
    private void addSticker(final Drawable drawable) {
        final StickerView sticker = new StickerView(this);
        sticker.setBitmap(((BitmapDrawable) drawable).getBitmap());
        sticker.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onDelete() {
                // The sticker is dropped from both the tracking list and the view tree so later
                // reordering never sees a detached view.
                stickerViews.remove(sticker);
                imagesContainer.removeView(sticker);
            }

            @Override
            public void onSelect(StickerView stickerView) {
                // currentSticker is already set here, because addSticker calls selectSticker
                // before a sticker can report a touch.
                currentSticker.setInEdit(false);
                currentSticker = stickerView;
                currentSticker.setInEdit(true);
            }

            @Override
            public void onBringToFront(StickerView stickerView) {
                // Keep the touched sticker at the end of the list
                int position = stickerViews.indexOf(stickerView);
                // With [A, B, C] and A touched, position 0 is not 2, so A is moved to the end,
                // giving [B, C, A]. Only the list is reordered; the container's child order is not
                // changed here.
                if (position != stickerViews.size() - 1) {
                    StickerView v = stickerViews.remove(position);
                    stickerViews.add(stickerViews.size(), v);
                }
            }
        });
        // Each sticker view fills the whole container and is added after the grid and collage, so
        // it draws above them.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        imagesContainer.addView(sticker, params);
        stickerViews.add(sticker);

        selectSticker(sticker);
    }

    /**
     * Only one sticker is in edit mode at a time: the previous one is switched off before the new
     * one is switched on.
     */
    private void selectSticker(StickerView sticker) {
        if (currentSticker != null) {
            currentSticker.setInEdit(false);
        }
        currentSticker = sticker;
        sticker.setInEdit(true);
    }

    /**
     * Requires stickerNames, backgroundNames and fontNames to be loaded already, since the three
     * adapters are built from them.
     */
    private void initViews() {
        loadingProgress = (ProgressBar) findViewById(R.id.loadingProgress);

        imagesContainer = (RelativeLayout) findViewById(R.id.imagesContainer);

        stickerList = (RecyclerView) findViewById(R.id.stickerListView);
        // The picker list stays hidden until showBackgrounds near the end makes it visible.
        stickerList.setVisibility(View.GONE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        stickerList.setLayoutManager(layoutManager);
        stickerAdapter = new StickerAdapter(this, stickerNames);
        backgroundAdapter = new CollageBackgroundAdapter(this, backgroundNames);
        textView = new FontSelectorView(this);
        textView.setText("Sweet Family");
        fontAdapter = new FontAdapter(this, fontNames, textView);

        stickersTab = (LinearLayout) findViewById(R.id.stickersLinear);
        textTab = (LinearLayout) findViewById(R.id.textLinear);
        saveTab = (LinearLayout) findViewById(R.id.saveLinear);
        backgroundTab = (LinearLayout) findViewById(R.id.backgroundLinear);
        listContainer = (LinearLayout) findViewById(R.id.listLinear);
        colorSeekLayout = (LinearLayout) findViewById(R.id.colorSeekLinear);
        colorSlider = (ColorSeekBar) findViewById(R.id.colorSlider);
        navArrow = (ImageView) findViewById(R.id.imgNavigationArrow);

        stickersTab.setOnClickListener(this);
        textTab.setOnClickListener(this);
        saveTab.setOnClickListener(this);
        backgroundTab.setOnClickListener(this);
        colorSeekLayout.setOnClickListener(this);
        // Must be created before any sticker can be added, since addSticker and its callbacks use
        // this list.
        stickerViews = new ArrayList<>();
        stickerAdapter.setStickerListener(this);
        backgroundAdapter.setBackgroundListener(this);

        ((RelativeLayout.LayoutParams) listContainer.getLayoutParams()).height = PreferenceManager.scaleHeight(110);
        ((LinearLayout.LayoutParams) colorSlider.getLayoutParams()).topMargin = PreferenceManager.scaleWidth(20);

        String[] allPhotos = null;

        // Photos arrive as a string array of URI strings under the key allImagesUris.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("allImagesUris")) {
            allPhotos = getIntent().getExtras().getStringArray("allImagesUris");
        }

        // Without paths the screen finishes and none of the collage setup runs, so collageView
        // stays null.
        if (allPhotos == null) {
            finish();
        } else {
            // The grid goes into the container first so it sits under the collage; small
            // backgrounds set on its cells show through the collage's transparent background.
            buildGrid();

            collageView = new CollageView(this);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            collageView.setLayoutParams(params);
            collageView.setFixedCollage(false);
            final String[] paths = allPhotos;

            // onPreExecute shows the progress bar on the UI thread, doInBackground decodes the
            // photos, and onPostExecute hands them to the collage and hides the bar. While the bar
            // is visible, onClick ignores every tab.
            new AsyncTask<Void, Void, ArrayList<Drawable>>() {
                @Override
                protected void onPostExecute(ArrayList<Drawable> drawables) {
                    super.onPostExecute(drawables);
                    if (drawables == null) {
                        finish();
                    }
                    collageView.setImages(drawables);
                    loadingProgress.setVisibility(View.GONE);
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    loadingProgress.setVisibility(View.VISIBLE);
                }

                @Override
                protected ArrayList<Drawable> doInBackground(Void... voids) {
                    return loadDrawables(paths);
                }
            }.execute();

            collageView.setBackgroundResource(R.color.fullTransparentBlack);
            imagesContainer.addView(collageView);

            // Tapping empty space in the container hides the text controls and takes the current
            // sticker out of edit mode.
            imagesContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    textView.setControlItemsHidden(true);
                    if (currentSticker != null) {
                        currentSticker.setInEdit(false);
                    }
                }
            });

            showBackgrounds();

            // Applies the first background so the collage never starts without one; this needs at
            // least one file in the collagebgs assets, since get(0) throws on an empty list.
            this.onBackgroundSelected(0);

            // The slider changes only the text view's color, not stickers or backgrounds.
            colorSlider.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {
                @Override
                public void onColorChangeListener(int colorBarPosition, int alphaBarPosition, int color) {
                    textView.setTextColor(color);
                }
            });
        }
    }

    /**
     * The vertical container has weightSum 5 and each row weight 1, so each row gets a fifth of
     * the height; each row has weightSum 4 and each cell weight 1, so each cell gets a quarter of
     * the width. A 1000x1500 container gives 250x300 cells.
     */
    private void buildGrid() {
        gridContainer = new LinearLayout(this);
        imagesContainer.addView(gridContainer);
        // The parent's layout params are only present after addView, so the params are read and
        // changed after adding, not before.
        RelativeLayout.LayoutParams gridLayoutParams = ((RelativeLayout.LayoutParams) gridContainer.getLayoutParams());
        gridLayoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        gridLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;

        gridContainer.setWeightSum(rowCount);
        gridContainer.setOrientation(LinearLayout.VERTICAL);

        for (int i = 0; i < rowLayouts.length; i++) {
            rowLayouts[i] = new LinearLayout(this);
            gridContainer.addView(rowLayouts[i]);
            LinearLayout.LayoutParams rowLayoutParams = ((LinearLayout.LayoutParams) rowLayouts[i].getLayoutParams());
            rowLayoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
            rowLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            rowLayoutParams.weight = 1;
            rowLayouts[i].setWeightSum(columnCount);
            for (int j = 0; j < columnCount; j++) {
                cells[i][j] = new ImageView(this);
                rowLayouts[i].addView(cells[i][j]);
                LinearLayout.LayoutParams imageCellParams = ((LinearLayout.LayoutParams) cells[i][j].getLayoutParams());
                imageCellParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
                imageCellParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                imageCellParams.weight = 1;
            }
        }

    }

    /**
     * Shows the background picker and hides the color slider row, which belongs only to the text
     * tab.
     */
    private void showBackgrounds() {
        stickerList.setAdapter(backgroundAdapter);
        stickerList.setVisibility(View.VISIBLE);
        colorSeekLayout.setVisibility(View.GONE);
    }

    /**
     * Acts only while the font adapter is showing; it swaps the font list and the color slider in
     * place and flips the arrow icon. The animated transition is used only on KitKat and later.
     */
    private void toggleColorSlider() {
        if (stickerList.getAdapter() instanceof FontAdapter) {
            if (stickerList.getVisibility() == View.VISIBLE) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    TransitionManager.beginDelayedTransition(listContainer);
                }
                stickerList.setVisibility(View.GONE);
                colorSlider.setVisibility(View.VISIBLE);
                navArrow.setImageResource(R.drawable.nav_right);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    TransitionManager.beginDelayedTransition(listContainer);
                }
                stickerList.setVisibility(View.VISIBLE);
                colorSlider.setVisibility(View.GONE);
                navArrow.setImageResource(R.drawable.nav_left);
            }
        }
    }

    private void showStickers() {
        stickerList.setAdapter(stickerAdapter);
        stickerList.setVisibility(View.VISIBLE);
        colorSeekLayout.setVisibility(View.GONE);
    }

    /**
     * The text view is added to the container only the first time; a second addView of a view that
     * already has a parent would throw, so later visits just swap the adapter.
     */
    private void showTexts() {
        stickerList.setAdapter(fontAdapter);
        stickerList.setVisibility(View.VISIBLE);
        if (textView.getParent() == null) {
            imagesContainer.addView(textView);
            textView.setControlItemsHidden(false);
        }
        colorSeekLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The asset file names are listed once here; the sticker adapter uses them to load each
     * sticker by position.
     */
    private void loadStickerNames() throws IOException {
        String[] stickersFiles = getAssets().list("stickers");
        stickerNames = new ArrayList<String>(Arrays.asList(stickersFiles));
    }

    /**
     * These names also build the path in getBackgroundDrawable, so list order decides which
     * position opens which file.
     */
    private void loadBackgroundNames() throws IOException {
        String[] backgroundFiles = getAssets().list("collagebgs");
        backgroundNames = new ArrayList<String>(Arrays.asList(backgroundFiles));
    }

    @Override
    public void onStickerSelected(int position) {
        System.out.println("STICKER VIEW :::::" + position);

        try {
            addSticker(stickerAdapter.loadSticker(position));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens collagebgs/<name> from assets, decodes it into a drawable and closes the stream before
     * returning.
     */
    public Drawable getBackgroundDrawable(int position) throws IOException {
        InputStream is = getAssets().open("collagebgs/" + backgroundNames.get(position));
        Drawable drawable = Drawable.createFromStream(is, null);
        is.close();
        return drawable;
    }

    @Override
    public void onBackgroundSelected(int position) {
        try {
            Drawable drawable = getBackgroundDrawable(position);

            System.out.println("drawable width:::" + drawable.getIntrinsicWidth() + ":::" + " Height :::" + drawable.getIntrinsicHeight());

            // Small backgrounds are repeated in every grid cell, large ones cover the whole collage
            if (drawable.getIntrinsicHeight() < 100 && drawable.getIntrinsicWidth() < 100) {
                for (int i = 0; i < rowCount; i++) {
                    for (int j = 0; j < columnCount; j++) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            this.cells[i][j].setBackground(drawable);
                        } else {
                            this.cells[i][j].setBackgroundDrawable(drawable);
                        }
                    }
                }

                collageView.setBackgroundResource(R.color.fullTransparentBlack);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    collageView.setBackground(drawable);
                } else {
                    collageView.setBackgroundDrawable(drawable);
                }

                for (int i = 0; i < rowCount; i++) {
                    for (int j = 0; j < columnCount; j++) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            this.cells[i][j].setBackground(null);
                        } else {
                            this.cells[i][j].setBackgroundDrawable(null);
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored while photos are still loading.
        if (loadingProgress.getVisibility() == View.VISIBLE) {
            return;
        }

        if (view == saveTab) {
            try {
                // Edit handles are hidden before capture so the frame and controls do not show up
                // in the saved image.
                textView.setControlItemsHidden(true);

                if (currentSticker != null) {
                    currentSticker.setInEdit(false);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // The saved file is named Collage_ followed by the current time in milliseconds, so
            // each save gets a new name.
            ImageSaver.saveImage(this, this.bitmapHelper.captureView(this.imagesContainer), "Collage_" + System.currentTimeMillis());
            Toast.makeText(this, "Photo saved successfully.", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(CollageActivity.this, PreviewActivity.class);
            intent.putExtra("filePath", ImageSaver.saveDirectory.getPath());
            try {
                // PreviewActivity lists the files oldest first, so the new image is the last one;
                // listFiles may return null, which the catch absorbs.
                intent.putExtra("currentImage", ImageSaver.saveDirectory.listFiles().length - 1);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // The preview opens first, then the ad is shown and this screen finishes, so going
            // back from the preview does not return to the editor.
            startActivity(intent);
            AdManager.getInstance(this).showInterstitial();
            finish();
        } else if (view == stickersTab) {
            showStickers();
        } else if (view == textTab) {
            showTexts();
        } else if (view == backgroundTab) {
            showBackgrounds();
        } else if (view == colorSeekLayout) {
            toggleColorSlider();
        }
    }

    /**
     * Asset names are loaded before initViews because the adapters need them. A missing asset
     * folder finishes the screen, while other IO errors are only logged and the screen stays open.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_collage);

        try {
            loadStickerNames();
            loadBackgroundNames();
            fontNames = this.getAssets().list("fonts");
            initViews();
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
            finish();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
