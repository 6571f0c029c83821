/*
 * Lets the user fill a picture frame with photos, decorate it with stickers and a text label, and
 * save the combined picture. onCreate sets up the toolbar and the asset lists. Once frameImage has
 * been laid out, it builds one photo slot per entry in frame_dimensions.json, either right away or
 * after the banner ad settles. Clicking an empty slot starts MainActivity for a result, and
 * onActivityResult loads the returned file into the slot recorded in pendingFrameIndex. Stickers
 * and the text view are stacked in imagesContainer, which is captured on save and shown in
 * PreviewActivity.
 */
package com.eldalix.familyphotoeditor;

import android.content.Intent;
import android.content.res.Resources;
import android.content.res.Resources.Theme;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.eldalix.familyphotoeditor.adapters.FontAdapter;
import com.eldalix.familyphotoeditor.adapters.StickerAdapter;
import com.eldalix.familyphotoeditor.utils.AdGate;
import com.eldalix.familyphotoeditor.utils.AdManager;
import com.eldalix.familyphotoeditor.utils.FontManager;
import com.eldalix.familyphotoeditor.utils.ImageSaver;
import com.eldalix.familyphotoeditor.utils.ImageTouchListener;
import com.eldalix.familyphotoeditor.utils.PreferenceManager;
import com.eldalix.familyphotoeditor.views.FontSelectorView;
import com.eldalix.familyphotoeditor.views.StickerView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.rtugeek.android.colorseekbar.ColorSeekBar;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FrameEditActivity extends AppCompatActivity implements View.OnClickListener, StickerAdapter.OnStickerSelectedListener {
    private RelativeLayout imagesContainer;
    /**
     * Sticker file names from the "stickers" assets folder. They must be loaded before initViews,
     * because StickerAdapter is built from this list.
     */
    private ArrayList<String> stickerNames;
    private ImageView frameImage;
    private StickerAdapter stickerAdapter;
    private LinearLayout stickersButton, textButton, saveButton, listLayout, colorSeekLayout;
    private ImageView navArrow;
    /**
     * Request code that onActivityResult matches to recognise a photo coming back for a frame
     * slot.
     */
    private final int frameEditMode = 1;
    private RecyclerView stickerList;
    private ColorSeekBar colorSlider;
    /**
     * The single text label. It is added to imagesContainer at most once, and it is recolored by
     * the color slider.
     */
    private FontSelectorView textSticker;
    private FontAdapter fontAdapter;
    private String[] fontNames;
    /**
     * The sticker whose edit controls are showing. It is null until the first sticker is added.
     */
    private StickerView selectedSticker;
    /**
     * Previous pointer position. All frame slots share it, so each move event is applied as a
     * delta from the last event.
     */
    private float lastTouchX, lastTouchY;
    /**
     * Pointer id captured on ACTION_DOWN. It stays -1 until the first touch.
     */
    private int activePointerId = -1;
    /**
     * Stickers in the order they were added. onBringToFront moves an entry to the end.
     */
    private ArrayList<StickerView> stickerViews;
    /**
     * frameImages, frameContainers and frameFilled are parallel arrays with the same length and
     * index per slot. They stay null until the slot-building layout listener runs, and the ad
     * callbacks test that null.
     */
    private ImageView[] frameImages;
    private FrameLayout[] frameContainers;
    private FontManager appUtils = FontManager.getInstance();
    String imageName;
    private boolean[] frameFilled;
    /**
     * Slot that the pending photo request belongs to. It is set when MainActivity is started and
     * read in onActivityResult.
     */
    private int pendingFrameIndex = -1;
    private FrameLayout framesLayout;

    /**
     * Drags the photo inside a slot. The touched container is found by identity, and index stays 0
     * if no container matches. Returning true consumes every event, so the container keeps getting
     * the move events after ACTION_DOWN.
     */
    View.OnTouchListener frameTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent ev) {
            int actionMask = ev.getActionMasked();
            int index = 0;
            for (int i = 0; i < frameContainers.length; i++) {
                if (frameContainers[i] == view) {
                    index = i;
                }
            }
            switch (actionMask) {
                case MotionEvent.ACTION_DOWN: {
                    final float x = ev.getX();
                    final float y = ev.getY();

                    lastTouchX = x;
                    lastTouchY = y;
                    System.out.println("Dragging ACTION_DOWN.....");
                    // Save the ID of this pointer
                    activePointerId = ev.getPointerId(0);
                    break;
                }
                case MotionEvent.ACTION_UP:
                    System.out.println("Dragging ACTION_UP.....");
                    break;
                case MotionEvent.ACTION_MOVE: {
                    System.out.println("Dragging ACTION_MOVE.....");
                    // Find the index of the active pointer and fetch its position
                    final int pointerIndex = ev.findPointerIndex(activePointerId);
                    if (pointerIndex != -1) {
                        final float x = ev.getX(pointerIndex);
                        final float y = ev.getY(pointerIndex);
                        // Delta from the previous event. For example, a move from x=100 to x=112
                        // gives dx=12, which translateView then maps through the image's matrix.
                        float dx = x - lastTouchX;
                        float dy = y - lastTouchY;

                        translateView(frameImages[index], dx, dy);

                        // Remember this touch position for the next move event
                        lastTouchX = x;
                        lastTouchY = y;
                    }
                    break;
                }
            }
            return true;
        }
    };
    /**
     * Opens the photo picker only for slots not yet filled. Filled slots get an ImageTouchListener
     * in onActivityResult instead.
     */
    View.OnClickListener frameClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int index = 0;
            for (int i = 0; i < frameImages.length; i++) {
                if (frameImages[i] == view) {
                    index = i;
                }
            }
            System.out.println("clicked on frame::::::" + index);
            if (!frameFilled[index]) {
                System.out.println("clicked on frame::::::false");
                Intent intent = new Intent(FrameEditActivity.this, MainActivity.class);
                intent.putExtra("isFromFrame", true);
                FrameEditActivity.this.startActivityForResult(intent, frameEditMode);
                // The index is stored here so that the asynchronous result can be routed to the
                // correct slot.
                pendingFrameIndex = index;
            }
        }
    };

    /**
     * The cast expects a BitmapDrawable, as produced by StickerAdapter.loadSticker. The new
     * sticker fills imagesContainer, is drawn at 30% opacity, and becomes the selected sticker.
     */
    private void addStickerView(Drawable drawable) {
        StickerView stickerView = new StickerView(this);
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        stickerView.setBitmap(bitmap);
        stickerView.setAlpha(0.3f);
        stickerView.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onDelete() {
                stickerViews.remove(stickerView);
                imagesContainer.removeView(stickerView);
            }

            // Moves edit mode from the previously selected sticker to the one tapped, so that only
            // one sticker shows its controls at a time.
            @Override
            public void onSelect(StickerView view) {
                selectedSticker.setInEdit(false);
                selectedSticker = view;
                selectedSticker.setInEdit(true);
            }

            @Override
            public void onBringToFront(StickerView view) {
                // Removing the entry and appending it at size() places the view last in
                // stickerViews. An entry that is already last is left alone.
                int currentIndex = stickerViews.indexOf(view);
                if (currentIndex != stickerViews.size() - 1) {
                    StickerView movedSticker = stickerViews.remove(currentIndex);
                    stickerViews.add(stickerViews.size(), movedSticker);
                }
            }
        });
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imagesContainer.addView(stickerView, layoutParams);
        stickerViews.add(stickerView);
        selectSticker(stickerView);
    }

    /**
     * The null check covers the first sticker, when nothing is selected yet.
     */
    private void selectSticker(StickerView stickerView) {
        if (selectedSticker != null) selectedSticker.setInEdit(false);
        selectedSticker = stickerView;
        stickerView.setInEdit(true);
    }

    /**
     * Looks up the layout views and builds both adapters. The sticker panel starts open.
     * stickerNames and fontNames must already be loaded.
     */
    private void initViews(String imageName) {
        stickerList = findViewById(R.id.stickersAndTextsList);
        stickersButton = findViewById(R.id.stickersLinear);
        textButton = findViewById(R.id.textLinear);
        saveButton = findViewById(R.id.saveLinear);
        listLayout = findViewById(R.id.listLinear);
        colorSeekLayout = findViewById(R.id.colorSeekLinear);
        framesLayout = findViewById(R.id.framesImages);
        frameImage = findViewById(R.id.imgFrame);
        navArrow = findViewById(R.id.imgNavigationArrow);
        colorSlider = findViewById(R.id.colorSlider);
        imagesContainer = findViewById(R.id.imagesContainer);
        stickerList.setVisibility(View.GONE);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(FrameEditActivity.this, LinearLayoutManager.HORIZONTAL, false);
        stickerList.setLayoutManager(linearLayoutManager);
        stickerAdapter = new StickerAdapter(this, stickerNames);
        textSticker = new FontSelectorView(this);
        textSticker.setText("Sweet Family");
        // The font adapter receives textSticker, so font picks in the list act on the same label
        // that the color slider recolors.
        fontAdapter = new FontAdapter(this, fontNames, textSticker);
        stickerViews = new ArrayList<>();

        stickerAdapter.setStickerListener(this);
        stickersButton.setOnClickListener(this);
        textButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        colorSeekLayout.setOnClickListener(this);
        // Opening the sticker panel attaches the sticker adapter and hides the color controls,
        // which sets the initial state of the bottom bar.
        showStickerPanel();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)listLayout.getLayoutParams();
        // The list bar height and slider margin are scaled from base values of 110 and 20 through
        // PreferenceManager, so they follow the screen size.
        params.height = PreferenceManager.scaleHeight(110);
        LinearLayout.LayoutParams sliderParams = (LinearLayout.LayoutParams) colorSlider.getLayoutParams();
        sliderParams.topMargin = PreferenceManager.scaleWidth(20);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 1000);
        colorSlider.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {
            @Override
            public void onColorChangeListener(int position, int alpha, int color) {
                textSticker.setTextColor(color);
            }
        });
    }

    /**
     * View.getMatrix holds the view's scale and rotation, and mapVectors applies them without
     * translation. At a scale of 2, for example, dx=10 becomes 20 before it is added to
     * translationX.
     */
    private static void translateView(View view, float dx, float dy) {
        final float[] vector = new float[]{dx, dy};
        final Matrix matrix = view.getMatrix();
        matrix.mapVectors(vector);
        view.setTranslationX(view.getTranslationX() + vector[0]);
        view.setTranslationY(view.getTranslationY() + vector[1]);
    }

    /**
     * Acts only while the font adapter is attached. It swaps the font list and the color slider,
     * and flips the arrow icon to show which one is visible.
     */
    private void toggleListVisibility() {
        if (stickerList.getAdapter() instanceof FontAdapter) {
            if (stickerList.getVisibility() == View.VISIBLE) {
                // TransitionManager needs API 19. Older devices switch visibility without
                // animating.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    TransitionManager.beginDelayedTransition(listLayout);
                }
                stickerList.setVisibility(View.GONE);
                colorSlider.setVisibility(View.VISIBLE);
                navArrow.setImageResource(R.drawable.nav_right);

            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    TransitionManager.beginDelayedTransition(listLayout);
                }
                stickerList.setVisibility(View.VISIBLE);
                colorSlider.setVisibility(View.GONE);
                navArrow.setImageResource(R.drawable.nav_left);
            }
        }
    }

    /**
     * Lists the file names in the "stickers" assets folder. An IOException here reaches onCreate,
     * which handles it.
     */
    private void loadStickerNames() throws IOException {
        String[] stickersFiles = getAssets().list("stickers");
        stickerNames = new ArrayList<>(Arrays.asList(stickersFiles));
    }

    /**
     * Switches the shared RecyclerView to stickers and hides both color controls, which belong
     * only to the text panel.
     */
    private void showStickerPanel() {
        stickerList.setAdapter(stickerAdapter);
        stickerList.setVisibility(View.VISIBLE);
        colorSeekLayout.setVisibility(View.GONE);
        colorSlider.setVisibility(View.GONE);
    }

    /**
     * Switches the shared RecyclerView to fonts and shows the color toggle.
     */
    private void showTextPanel() {
        stickerList.setAdapter(fontAdapter);
        stickerList.setVisibility(View.VISIBLE);
        // The parent check keeps textSticker from being added twice. Adding a view that already
        // has a parent would throw.
        if (textSticker.getParent() == null) {
            imagesContainer.addView(textSticker);
            textSticker.setControlItemsHidden(false);
        }
        colorSeekLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStickerSelected(int index) {
        System.out.println("STICKER VIEW :::::" + index);
        try {
            Drawable stickerDrawable = stickerAdapter.loadSticker(index);
            addStickerView(stickerDrawable);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the whole frame_dimensions.json asset into a UTF-8 string, using the byte count from
     * available() as the buffer size. It returns null if the asset cannot be read.
     */
    public String readFrameDimensions() {
        String json = null;
        try {
            InputStream is = getAssets().open("frame_dimensions.json");

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();

        }
        return json;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // frameEditMode is the request code of the startActivityForResult call in frameClickListener.
        if (requestCode == frameEditMode && resultCode == RESULT_OK) {
            if (data != null) {
                try {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        if (data.getExtras().containsKey("filePath")) {
                            String filePath = bundle.getString("filePath");
                            File file = new File(filePath);
                            // Glide loads the picked file into the slot chosen in
                            // frameClickListener.
                            Glide.with(FrameEditActivity.this).load(file.getPath()).into(frameImages[pendingFrameIndex]);
                            // Marking the slot as filled stops later clicks from reopening the
                            // picker. The new touch listener then lets the photo be moved within
                            // the slot.
                            frameFilled[pendingFrameIndex] = true;
                            frameImages[pendingFrameIndex].setOnTouchListener(new ImageTouchListener());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view == stickersButton) {
            showStickerPanel();
        } else if (view == textButton) {
            showTextPanel();
        } else if (view == colorSeekLayout) {
            toggleListVisibility();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_frame_edit);

            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setTitle("");
            TextView toolbarTitle = findViewById(R.id.toolbar_title);
            toolbarTitle.setText("Edit Photo Frame");
            toolbarTitle.setTypeface(appUtils.typeface);
            Resources r = getResources();
            Theme theme = getTheme();
            Drawable drawable = ResourcesCompat.getDrawable(r, R.drawable.icn_back, theme);
            getSupportActionBar().setHomeAsUpIndicator(drawable);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // These asset lists must be loaded before initViews, because both adapters are built
            // from them.
            loadStickerNames();
            fontNames = getAssets().list("fonts");
            imageName = getIntent().getExtras().getString("img");
            initViews(imageName);
            // The frame drawable is chosen by name. An "img" extra of "3", for example, resolves
            // the drawable named "frame3".
            frameImage.setImageResource(getResources().getIdentifier("frame" + imageName, "drawable", getPackageName()));

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            finish();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            MobileAds.initialize(FrameEditActivity.this);

        }


        // AdGate decides which of the two slot-building paths below runs.
        AdGate adGate = new AdGate(getApplicationContext());

        final AdView adView = (AdView) findViewById(R.id.bannerAdView);
        // The banner starts hidden. Only onAdLoaded makes it visible.
        adView.setVisibility(View.GONE);

        // Slot views are created in only one of two ways: right away when ads are disabled, or
        // once the banner has loaded or failed to load when ads are enabled.
        if (adGate.isAdEnabled()) {
            AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
            adView.loadAd(adRequest);
        } else {
            // Slot sizes depend on frameImage's measured height, so building waits for a layout
            // pass. The listener removes itself after a successful build, so the slots are created
            // only once.
            frameImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Log.d("TAG", "onGlobalLayout: ");
                    try {
                        // The slot list for this frame sits under dimensions, keyed by the same
                        // "frame" plus imageName as the drawable.
                        JSONArray jsonArray = new JSONObject(readFrameDimensions()).getJSONObject("dimensions").getJSONArray("frame" + imageName);
                        frameImages = new ImageView[jsonArray.length()];
                        frameContainers = new FrameLayout[jsonArray.length()];
                        frameFilled = new boolean[jsonArray.length()];
                        for (int i = 0; i < jsonArray.length(); i++) {
                            frameImages[i] = new ImageView(FrameEditActivity.this);
                            frameContainers[i] = new FrameLayout(FrameEditActivity.this);
                            int x = jsonArray.getJSONObject(i).getInt("x");
                            int y = jsonArray.getJSONObject(i).getInt("y");
                            int h = jsonArray.getJSONObject(i).getInt("h");
                            int w = jsonArray.getJSONObject(i).getInt("w");
                            frameImages[i].setImageResource(R.drawable.gallery_bg);
                            frameImages[i].setOnClickListener(frameClickListener);
                            frameContainers[i].setOnTouchListener(frameTouchListener);
                            // The container must be added to framesLayout first. That addView
                            // assigns the FrameLayout.LayoutParams that are read and cast a few
                            // lines below.
                            framesLayout.addView(frameContainers[i]);
                            frameContainers[i].addView(frameImages[i]);
                            // Dimensions in the JSON are given on a 500-unit scale
                            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) frameContainers[i].getLayoutParams();
                            // Horizontal values scale by screen width and vertical values by the
                            // frame's height. With a screen width of 1080, for example, x=100
                            // gives 100*1080/500 = 216 px. Multiplying before dividing keeps
                            // integer precision.
                            params.leftMargin = x * PreferenceManager.screenWidth / 500;
                            params.topMargin = y * frameImage.getHeight() / 500;
                            // The container wraps its image, so the slot's size comes from the
                            // image params set next.
                            params.width = FrameLayout.LayoutParams.WRAP_CONTENT;
                            params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
                            FrameLayout.LayoutParams imageParams = (FrameLayout.LayoutParams) frameImages[i].getLayoutParams();
                            imageParams.width = w * PreferenceManager.screenWidth / 500;
                            imageParams.height = h * frameImage.getHeight() / 500;
                        }
                        // removeOnGlobalLayoutListener needs API 16. Older versions use the
                        // earlier method name.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                            frameImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            frameImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        // Both ad outcomes build the slots the same way, through onAdLoaded. The frameImages null
        // check keeps that from happening more than once.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // Without a banner the slots are built as after a load, and the banner stays hidden.
                if (frameImages == null) {
                    // onAdLoaded makes the banner visible, so it has to be hidden again
                    // afterwards, in this order.
                    onAdLoaded();
                    adView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // A refresh leaves the built slots, their photos and the banner as they are.
                if (frameImages != null) {
                    return;
                }
                // The banner is shown before the layout listener is registered, so the layout pass
                // that builds the slots already includes the banner.
                adView.setVisibility(View.VISIBLE);
                frameImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Log.d("TAG", "onGlobalLayout: ");
                        try {
                            // This repeats the slot construction from the ads-disabled path, with
                            // the same 500-unit scaling and the same self-removal once the build
                            // succeeds.
                            JSONArray jsonArray = new JSONObject(readFrameDimensions()).getJSONObject("dimensions").getJSONArray("frame" + imageName);
                            frameImages = new ImageView[jsonArray.length()];
                            frameContainers = new FrameLayout[jsonArray.length()];
                            frameFilled = new boolean[jsonArray.length()];
                            for (int i = 0; i < jsonArray.length(); i++) {
                                frameImages[i] = new ImageView(FrameEditActivity.this);
                                frameContainers[i] = new FrameLayout(FrameEditActivity.this);
                                int x = jsonArray.getJSONObject(i).getInt("x");
                                int y = jsonArray.getJSONObject(i).getInt("y");
                                int h = jsonArray.getJSONObject(i).getInt("h");
                                int w = jsonArray.getJSONObject(i).getInt("w");
                                frameImages[i].setImageResource(R.drawable.gallery_bg);
                                frameImages[i].setOnClickListener(frameClickListener);
                                frameContainers[i].setOnTouchListener(frameTouchListener);
                                framesLayout.addView(frameContainers[i]);
                                frameContainers[i].addView(frameImages[i]);
                                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) frameContainers[i].getLayoutParams();
                                params.leftMargin = x * PreferenceManager.screenWidth / 500;
                                params.topMargin = y * frameImage.getHeight() / 500;
                                params.width = FrameLayout.LayoutParams.WRAP_CONTENT;
                                params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
                                FrameLayout.LayoutParams imageParams = (FrameLayout.LayoutParams) frameImages[i].getLayoutParams();
                                imageParams.width = w * PreferenceManager.screenWidth / 500;
                                imageParams.height = h * frameImage.getHeight() / 500;
                            }
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                                frameImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            } else {
                                frameImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

        Log.d("TAG", "onCreate:++++++ " + adView.isLoading());

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            case R.id.action_save:
                try {
                    // Hides the text label's controls and the selected sticker's edit frame so
                    // they do not appear in the captured picture.
                    textSticker.setControlItemsHidden(true);
                    if (selectedSticker != null) selectedSticker.setInEdit(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // imagesContainer is captured as one bitmap and saved under a millisecond
                // timestamp, so successive saves get different names.
                ImageSaver.saveImage(this, appUtils.captureView(imagesContainer), "frame_" + System.currentTimeMillis());
                Toast.makeText(this, "Photo saved successfully.", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(this, PreviewActivity.class);
                intent.putExtra("filePath", ImageSaver.saveDirectory.getPath());
                File[] files = ImageSaver.saveDirectory.listFiles();
                if (files != null) {
                    // The preview opens at the last entry of the output directory, which PreviewActivity
                    // lists oldest first, so on the new picture. This is skipped when the directory
                    // cannot be listed.
                    intent.putExtra("currentImage", files.length - 1);
                }
                // After starting the preview, the interstitial ad is requested and the editor is
                // closed, so going back from the preview does not return to the edited frame.
                startActivity(intent);
                AdManager.getInstance(this).showInterstitial();
                finish();
                return true;
        }


        return false;
    }

}
