/*
 * Builds the home screen: image files from the public camera folder fill a grid, and tapped photos
 * collect in a horizontal strip whose paths go to CollageActivity. In frame-picking mode a tap
 * instead returns that photo's path as the result and finishes. Frame thumbnails come from the
 * keys under "dimensions" in an asset JSON, and each opens FrameEditActivity. The creations button
 * swaps in an adapter over ImageSaver.saveDirectory, after which grid taps are ignored here, and
 * onActivityResult reloads that list when a preview reports a delete.
 */
package com.eldalix.familyphotoeditor;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.eldalix.familyphotoeditor.adapters.GalleryAdapter;
import com.eldalix.familyphotoeditor.adapters.SelectedPhotosAdapter;
import com.eldalix.familyphotoeditor.utils.AdManager;
import com.eldalix.familyphotoeditor.utils.FontManager;
import com.eldalix.familyphotoeditor.utils.ImageSaver;
import com.eldalix.familyphotoeditor.utils.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Scanner;

/**
 * Launcher: the device's camera photos in a grid, a strip of photos chosen for a collage, one
 * thumbnail per frame and the saved creations. Started with "isFromFrame" a tap on a photo only
 * returns its path.
 */
public class MainActivity extends AppCompatActivity {
    private GridView galleryGrid;
    private GalleryAdapter galleryAdapter;
    /**
     * Camera photos in the grid's order; a grid position indexes this list only while the camera
     * adapter is set.
     */
    private ArrayList<File> photos;
    /**
     * The same list object backs SelectedPhotosAdapter, so every add here must be followed by a
     * notify call; a photo tapped twice is added twice.
     */
    private ArrayList<File> selectedPhotos = new ArrayList<>();
    private SelectedPhotosAdapter selectedPhotosAdapter;
    // True while the grid lists the saved creations instead of the camera photos.
    private boolean showingCreations;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The other screens use this typeface for their toolbar titles.
        if (FontManager.getInstance().typeface == null) {
            try {
                // Takes whichever name getAssets().list("fonts") returns first; an IOException
                // only logs and leaves typeface null, so the next onCreate tries again.
                FontManager.getInstance().typeface = Typeface.createFromAsset(getAssets(), "fonts/" + getAssets().list("fonts")[0]);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Loads the first interstitial, so the editors have one to show after a save.
        AdManager.getInstance(this);

        // Read once and captured by the grid listener, so the mode holds for this activity's
        // lifetime.
        final boolean isFromFrame = getIntent().getBooleanExtra("isFromFrame", false);
        photos = listPhotos();
        galleryGrid = (GridView) findViewById(R.id.galleryGrid);
        galleryAdapter = new GalleryAdapter(this, photos, false, null);
        galleryGrid.setAdapter(galleryAdapter);

        RecyclerView selectedList = (RecyclerView) findViewById(R.id.selectedPhotosList);
        selectedList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        selectedPhotosAdapter = new SelectedPhotosAdapter(this, selectedPhotos);
        selectedList.setAdapter(selectedPhotosAdapter);

        // Taps on creations are handled by GalleryAdapter, which opens the preview.
        galleryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The creations adapter replaces the grid's adapter but not photos, so without
                // this return a position would index the camera list.
                if (showingCreations) {
                    return;
                }
                File photo = photos.get(position);
                if (isFromFrame) {
                    Intent data = new Intent();
                    // The chosen path goes back to the starter under "filePath" with RESULT_OK.
                    data.putExtra("filePath", photo.getPath());
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    selectedPhotos.add(photo);
                    // The new photo is last in the list, e.g. the third tap inserts at position 2,
                    // so only that item is bound.
                    selectedPhotosAdapter.notifyItemInserted(selectedPhotos.size() - 1);
                }
            }
        });

        Button collageButton = (Button) findViewById(R.id.btnCollage);
        collageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedPhotos.isEmpty()) {
                    Toast.makeText(MainActivity.this, "Choose photos for the collage first.", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Paths keep the tap order and may repeat, exactly as in the strip.
                String[] paths = new String[selectedPhotos.size()];
                for (int i = 0; i < paths.length; i++) {
                    paths[i] = selectedPhotos.get(i).getPath();
                }
                Intent intent = new Intent(MainActivity.this, CollageActivity.class);
                intent.putExtra("allImagesUris", paths);
                startActivity(intent);
            }
        });

        Button creationsButton = (Button) findViewById(R.id.btnCreations);
        creationsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showingCreations = true;
                // Each press builds a fresh adapter that reads the folder again; the field is
                // replaced so onActivityResult updates the adapter actually shown.
                galleryAdapter = new GalleryAdapter(MainActivity.this, listCreations(), true, ImageSaver.saveDirectory.getPath());
                galleryGrid.setAdapter(galleryAdapter);
            }
        });

        addFrameThumbnails();
    }

    /**
     * One thumbnail per frame named in frame_dimensions.json; a tap opens that frame's editor.
     */
    private void addFrameThumbnails() {
        LinearLayout framesLayout = (LinearLayout) findViewById(R.id.framesLinear);
        try {
            Scanner scanner = new Scanner(getAssets().open("frame_dimensions.json"), "UTF-8");
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // file as one token.
            String json = scanner.useDelimiter("\\A").next();
            scanner.close();
            // Only the keys of "dimensions" are used; each must also name a drawable and start
            // with "frame".
            JSONArray frameNames = new JSONObject(json).getJSONObject("dimensions").names();
            for (int i = 0; i < frameNames.length(); i++) {
                // Final so each thumbnail's listener keeps its own frame name.
                final String frameName = frameNames.getString(i);
                ImageView thumbnail = new ImageView(this);
                thumbnail.setImageResource(getResources().getIdentifier(frameName, "drawable", getPackageName()));
                thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MainActivity.this, FrameEditActivity.class);
                        // FrameEditActivity puts "frame" back in front of the number.
                        intent.putExtra("img", frameName.substring("frame".length()));
                        startActivity(intent);
                    }
                });
                // Design size 150 on the 720-wide layout; on a 1080-pixel-wide screen this gives
                // 150 * 1080 / 720 = 225 pixels square.
                int size = PreferenceManager.scaleWidth(150);
                framesLayout.addView(thumbnail, new LinearLayout.LayoutParams(size, size));
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Image files of the public DCIM/Camera folder, by name; empty when the folder is missing.
     */
    private ArrayList<File> listPhotos() {
        File cameraDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera");
        // listFiles returns null when the folder is missing or unreadable; only its direct
        // children are checked.
        File[] files = cameraDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                String name = file.getName().toLowerCase();
                // Lower-cased first, so ".JPG" and ".PNG" match as well.
                return name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png");
            }
        });
        if (files == null) {
            return new ArrayList<>();
        }
        // Files compare by pathname, and all of them share this folder, so the grid is in
        // file-name order.
        Arrays.sort(files);
        return new ArrayList<>(Arrays.asList(files));
    }

    /**
     * Saved pictures oldest first, the order PreviewActivity pages through them; empty before the
     * first save.
     */
    private ArrayList<File> listCreations() {
        // Unfiltered: every entry in the save folder is listed.
        File[] files = ImageSaver.saveDirectory.listFiles();
        if (files == null) {
            return new ArrayList<>();
        }
        ImageSaver.sortByDate(files);
        return new ArrayList<>(Arrays.asList(files));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 200 is GalleryAdapter's request code for the preview; a delete there changes the folder.
        if (requestCode == 200 && showingCreations && data != null && data.getBooleanExtra("isDelete", false)) {
            galleryAdapter.updateFiles(listCreations());
        }
    }
}
