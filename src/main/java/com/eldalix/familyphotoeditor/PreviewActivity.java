/*
 * Shows the image files in one folder as swipeable pages and offers set-as, share, delete and
 * per-app share actions for the page on screen. onCreate inflates the layout and then initViews
 * reads the folder from the launching intent, fills imageFiles and binds it to the pager. Every
 * button routes to the single onClick, which always resolves the current image as imageFiles at
 * the pager's current index. Deleting reports a result flag back to the caller, and the set-as
 * chooser result comes back through onActivityResult with request code 200.
 */
package com.eldalix.familyphotoeditor;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldalix.familyphotoeditor.adapters.GalleryPagerAdapter;
import com.eldalix.familyphotoeditor.utils.AdGate;
import com.eldalix.familyphotoeditor.utils.FontManager;
import com.eldalix.familyphotoeditor.utils.ImageSaver;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

public class PreviewActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Fields are assigned in initViews from the inflated layout, so they are only usable after
     * onCreate has run.
     */
    private RelativeLayout mainLayout;
    private ImageView backButton, setAsButton, imageShareButton, deleteButton;
    private ImageView shareAllButton, whatsappButton, instagramButton, facebookButton, messengerButton, hikeButton;
    private ViewPager galleryPager;
    private GalleryPagerAdapter galleryAdapter;
    /**
     * Backing list for the pager; each pager index maps to the file at the same index here.
     */
    private ArrayList<File> imageFiles;
    /**
     * Shared font holder whose typeface styles the toolbar title.
     */
    private FontManager fontManager = FontManager.getInstance();

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Clears the default action bar title so only the custom centred TextView title shows.
        getSupportActionBar().setTitle("");
        TextView toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        toolbar_title.setText("Save");
        toolbar_title.setTypeface(fontManager.typeface);
        whatsappButton = (ImageView) findViewById(R.id.whatsapp);
        instagramButton = (ImageView) findViewById(R.id.instagram);
        facebookButton = (ImageView) findViewById(R.id.facebook);
        messengerButton = (ImageView) findViewById(R.id.messenger);
        hikeButton = (ImageView) findViewById(R.id.hike);
        shareAllButton = (ImageView) findViewById(R.id.share);
        Drawable backArrow = ResourcesCompat.getDrawable(getResources(), R.drawable.icn_back, getTheme());
        getSupportActionBar().setHomeAsUpIndicator(backArrow);
        // The toolbar's navigation icon simply closes the screen, like the home menu item.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
        setAsButton = (ImageView) findViewById(R.id.imgSetAs);
        imageShareButton = (ImageView) findViewById(R.id.imgShare);
        deleteButton = (ImageView) findViewById(R.id.imgDelete);
        backButton = (ImageView) findViewById(R.id.imgBack);
        galleryPager = (ViewPager) findViewById(R.id.galleryPicsPager);

        // AdGate decides whether the banner is requested at all; when disabled the view is set to
        // GONE so it takes no layout space.
        AdGate adGate = new AdGate(getApplicationContext());
        AdView bannerAdView = (AdView) findViewById(R.id.bannerAdView);
        if (adGate.isAdEnabled()) {
            AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
            bannerAdView.loadAd(adRequest);
        } else {
            bannerAdView.setVisibility(View.GONE);
        }

        // The caller must pass a "filePath" extra naming the folder whose files are shown.
        String filePath = getIntent().getExtras().getString("filePath");

        // listFiles returns null when the path is not a directory or cannot be read. The list then
        // stays empty and the first click closes the screen. The files are ordered oldest first,
        // so the editors' newest save is the last index.
        File[] files = new File(filePath).listFiles();
        imageFiles = new ArrayList<>();

        if (files != null) {
            // Sorting happens before copying, so list order and pager order match the date order.
            ImageSaver.sortByDate(files);
            for (int i = 0; i < files.length; i++) {
                imageFiles.add(files[i]);
            }
        }

        // The adapter is built over imageFiles, so later removals from the list are followed by
        // notifyDataSetChanged to refresh pages.
        galleryAdapter = new GalleryPagerAdapter(this, imageFiles);
        galleryPager.setAdapter(galleryAdapter);

        // "currentImage" is an index into the sorted list, letting the caller open the pager on a
        // chosen image instead of page 0.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("currentImage")) {
            galleryPager.setCurrentItem(getIntent().getExtras().getInt("currentImage"));
        }

        // One listener serves all buttons; onClick tells them apart by comparing the clicked view
        // with these fields.
        setAsButton.setOnClickListener(this);
        imageShareButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        whatsappButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        instagramButton.setOnClickListener(this);
        messengerButton.setOnClickListener(this);
        hikeButton.setOnClickListener(this);
        shareAllButton.setOnClickListener(this);
    }

    /**
     * Asks for confirmation, then deletes the file on screen both from storage and from the list.
     */
    private void showDeleteDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Alert");
        alert.setMessage("Delete this image?");
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alert.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The index is read from the pager at confirm time, so it targets whatever page is
                // shown when Delete is tapped.
                File imgFile = imageFiles.get(galleryPager.getCurrentItem());

                if (imgFile.exists()) {
                    imgFile.delete();
                    // Removing at the same current index keeps the list aligned with the file just
                    // deleted from disk.
                    imageFiles.remove(galleryPager.getCurrentItem());
                    dialog.dismiss();

                    // The "isDelete" extra with RESULT_OK lets the launching screen know files
                    // changed and it should reload.
                    Intent intent = new Intent();
                    intent.putExtra("isDelete", true);
                    setResult(RESULT_OK, intent);

                    Toast.makeText(PreviewActivity.this, "Image deleted successfully.", Toast.LENGTH_LONG).show();

                    // With three images and index 1 deleted, two remain and the pager returns to
                    // index 0; deleting the only image leaves zero and closes the screen.
                    if (imageFiles.size() > 0) {
                        galleryAdapter.notifyDataSetChanged();
                        galleryPager.setCurrentItem(0);
                    } else {
                        finish();
                    }
                }
            }
        });
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    /**
     * Builds a plain send intent with a file URI for the given path; a null packageName leaves the
     * intent open to any app that handles the type.
     */
    protected Intent createShareIntent(String type, String filePath, String packageName) {
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType(type);
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
        if (packageName != null) {
            shareIntent.setPackage(packageName);
        }
        return shareIntent;
    }

    /**
     * getPackageInfo throws NameNotFoundException when no such package is installed, which is
     * turned into false here.
     */
    protected boolean isPackageInstalled(final String packageName) {
        try {
            getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 200 is the request code used by the set-as chooser in onClick, so only that flow
        // produces this toast.
        if (requestCode == 200 && resultCode == RESULT_OK) {

            Toast.makeText(PreviewActivity.this, "Profile pic set successfully.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View v) {
        // With an empty list any button press closes the screen, so no branch below runs against
        // an empty list.
        if (imageFiles != null && imageFiles.size() == 0) {
            finish();
        } else if (v == setAsButton) {

            try {
                Uri uri;
                // The check is strictly greater than LOLLIPOP, so API 21 and below get a file URI
                // while API 22 and up get a content URI from the FileProvider registered under the
                // app package name plus ".fileprovider".
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                    uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", imageFiles.get(galleryPager.getCurrentItem()));
                } else {
                    uri = Uri.fromFile(imageFiles.get(galleryPager.getCurrentItem()));

                }
                // ACTION_ATTACH_DATA offers the image to apps that can use it, for example as a
                // contact or wallpaper picture.
                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.setDataAndType(uri, "image/*");
                intent.putExtra("mimeType", "image/*");
                // The chosen app needs this grant to read a FileProvider content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Started for result with code 200 so onActivityResult can confirm success.
                startActivityForResult(Intent.createChooser(intent, "Set image as"), 200);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v == imageShareButton) {
            try {
                Uri uri;
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                    uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", imageFiles.get(galleryPager.getCurrentItem()));
                } else {
                    uri = Uri.fromFile(imageFiles.get(galleryPager.getCurrentItem()));

                }
                // Unlike the set-as and direct-app branches, this intent adds no read grant flag
                // and is sent without a chooser.
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                sendIntent.setType("image/*");
                startActivity(sendIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (v == deleteButton) {
            showDeleteDialog();
        } else if (v == backButton) {
            // finishAfterTransition exists from LOLLIPOP on and plays the activity's exit
            // transition before closing; older versions just finish.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                finishAfterTransition();
            } else {
                finish();
            }
        } else if (v == whatsappButton) {

            Uri uri;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", imageFiles.get(galleryPager.getCurrentItem()));
            } else {
                uri = Uri.fromFile(imageFiles.get(galleryPager.getCurrentItem()));
            }

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            // Binding the intent to one package sends straight to that app; if it is not installed
            // startActivity throws ActivityNotFoundException, caught below to show a message.
            intent.setPackage("com.whatsapp");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType("image/jpeg");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getApplicationContext(), "Whatsapp have not been installed.", Toast.LENGTH_SHORT).show();
            }
        } else if (v == instagramButton) {

            PackageManager pm = getPackageManager();
            // A null launch intent means the target app is not installed, so the store page for
            // that package is opened instead.
            if (pm.getLaunchIntentForPackage("com.instagram.android") == null) {

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("market://details?id=" + "com.instagram.android"));
                startActivity(intent);

            } else {

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setPackage("com.instagram.android");
                try {

                    // insertImage copies the file into the shared media store with the given title
                    // and description and returns a content URI string, which is what the target
                    // app receives.
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), imageFiles.get(galleryPager.getCurrentItem()).getPath(), "I am Happy", "Share happy !")));
                } catch (FileNotFoundException e) {
                    // If the file cannot be read the exception is only printed and the intent is
                    // still started, just without a stream extra.
                    e.printStackTrace();
                }
                intent.setType("image/jpeg");
                startActivity(intent);
            }

        } else if (v == facebookButton) {

            PackageManager pm = getPackageManager();
            // Same flow as the branch above for another package: store page when not installed,
            // otherwise a media store copy shared directly.
            if (pm.getLaunchIntentForPackage("com.facebook.katana") == null) {

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("market://details?id=" + "com.facebook.katana"));
                startActivity(intent);

            } else {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setPackage("com.facebook.katana");
                try {
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), imageFiles.get(galleryPager.getCurrentItem()).getPath(), "I am Happy", "Share happy !")));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                intent.setType("image/*");
                startActivity(intent);
            }
        } else if (v == messengerButton) {

            Toast.makeText(getApplicationContext(), "messenf", Toast.LENGTH_SHORT).show();
            // This branch checks installation through isPackageInstalled rather than a launch
            // intent and shares a file URI from createShareIntent, not a media store copy.
            if (isPackageInstalled("com.facebook.orca")) {
                startActivity(createShareIntent("image/*", imageFiles.get(galleryPager.getCurrentItem()).getPath(), "com.facebook.orca"));
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("market://details?id=" + "com.facebook.orca"));
                startActivity(intent);
            }

        } else if (v == hikeButton) {

            PackageManager pm = getPackageManager();
            // Same pattern as the other direct-share branches: store page if the package has no
            // launch intent, else a media store copy sent to that package.
            if (pm.getLaunchIntentForPackage("com.bsb.hike") == null) {

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("market://details?id=" + "com.bsb.hike"));
                startActivity(intent);

            } else {

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setPackage("com.bsb.hike");
                try {
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), imageFiles.get(galleryPager.getCurrentItem()).getPath(), "I am Happy", "Share happy !")));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                intent.setType("image/jpeg");
                startActivity(intent);
            }

        } else if (v == shareAllButton) {
            Uri uri;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", imageFiles.get(galleryPager.getCurrentItem()));
            } else {
                uri = Uri.fromFile(imageFiles.get(galleryPager.getCurrentItem()));

            }
            // Unlike the direct-app branches, this one lets the user pick any app through a
            // chooser titled "Share Image".
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(shareIntent, "Share Image"));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, since every findViewById call there looks up
        // views in it.
        setContentView(R.layout.activity_preview);

        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Only action_home is handled below; other items fall through to false so default menu
        // handling continues.
        inflater.inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.action_home:
                finish();
                return true;

            default:
                // Returning false reports the item as not consumed here.
                return false;
        }
    }
}
