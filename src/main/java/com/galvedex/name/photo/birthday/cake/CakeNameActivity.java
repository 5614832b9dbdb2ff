/*
 * Lets the user place a typed name and an optional gallery photo over one of 41 cake pictures,
 * then save the result as an image. The cake picture, the name's color and its font all come from
 * parallel arrays at the shared index cakeIndex, so changing the cake re-renders the name. The
 * name is drawn into a bitmap shown in an image view, and lockStatus with two lock buttons decides
 * whether its drag listener is attached. Picking a photo and saving both pass a storage permission
 * check first, then chain activity results: pick, then crop and rotate, then overlay; or snapshot,
 * then store, then open the save screen. Back shows an interstitial ad when one has loaded and
 * otherwise finishes.
 */
package com.galvedex.name.photo.birthday.cake;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.galvedex.name.photo.birthday.cake.constant.ImageScannerAdapter;
import com.galvedex.name.photo.birthday.cake.constant.TempStorageUtil;
import com.galvedex.name.photo.birthday.cake.dragListener.DraggableBitmap;
import com.galvedex.name.photo.birthday.cake.dragListener.DraggableImageView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Random;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * Holds the editing state in fields shared by the click, text, dialog and result callbacks;
 * several views are static so the static showVisible and showInvisible can reorder layers without
 * an instance.
 */
public class CakeNameActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Cake drawables; entry i pairs with color[i] and font[i], so all three arrays must keep the
     * same length (41) and order.
     */
    private int[] CakeImg = {R.drawable.ck1, R.drawable.ck2, R.drawable.ck3, R.drawable.ck4, R.drawable.ck5,
            R.drawable.ck6, R.drawable.ck7, R.drawable.ck8, R.drawable.ck9, R.drawable.ck10, R.drawable.ck11,
            R.drawable.ck12, R.drawable.ck13, R.drawable.ck14, R.drawable.ck15, R.drawable.ck16, R.drawable.ck17,
            R.drawable.ck18, R.drawable.ck19, R.drawable.ck20, R.drawable.ck21, R.drawable.ck22, R.drawable.ck23,
            R.drawable.ck24, R.drawable.ck25, R.drawable.ck26, R.drawable.ck27, R.drawable.ck28, R.drawable.ck29,
            R.drawable.ck30, R.drawable.ck31, R.drawable.ck32, R.drawable.ck33, R.drawable.ck34, R.drawable.ck35,
            R.drawable.ck36, R.drawable.ck37, R.drawable.ck38, R.drawable.ck39, R.drawable.ck40, R.drawable.ck41};

    /**
     * Hex RGB text colors without the leading '#', which callers prepend before Color.parseColor.
     */
    private String color[] = {"e8adc0", "39adfe", "f3f3f8", "ebedf2", "723c27", "faedc1", "e8adc0", "fffffd", "e58dad",
            "66a881", "d73b2d", "31b1d6", "fff6f8", "ffffff", "f84f92", "ff9526", "ff74a5", "fcab3d", "f85b21",
            "ead7cb", "e74877", "f3c24d", "f6e7e6", "feca47", "5ecfe7", "f1e93c", "ff98da", "ebadc5", "6cc0e7",
            "ebe0ec", "c83434", "a786cf", "4dc1e3", "f06b92", "1a98d2", "f2f2f2", "f2f0e2", "97c689", "0f9fd5",
            "9b46a9", "e77293"
    };

    /**
     * Font file base names, looked up by textAsBitmap as assets "fonts/<name>.ttf"; repeats are
     * allowed since several cakes share a font.
     */
    private String font[] = {"Nothing You Could Do", "Wildflowers and Wings", "ONEFS", "OTTTRIAL", "OTTTRIAL", "Otto",
            "OTTTRIAL", "PhoenixScriptFLF", "PhoenixScriptFLF", "PhoenixScriptFLF", "PhoenixScriptFLF", "PineappleDelight",
            "Pinewood", "Pinewood", "PizzaismyFAVORITE", "Perfect", "Perfect", "PhoenixScriptFLF", "PreludeFLF", "PreludeFLF",
            "PreludeFLF", "PreludeFLF", "PreludeFLF", "PreludeFLF", "Promocyja096", "Promocyja096", "PreludeFLF", "PreludeFLF",
            "QUIGLEYW12", "QUIGLEYW12", "Quilted Butterfly", "RegencyScriptFLF14", "ReproxScript", "ReproxScript",
            "RitzyNormal", "Sachiko", "Sachiko", "Sachiko", "Sachiko", "Sachiko", "Sachiko"
    };

    /**
     * Index of the current cake into CakeImg, color and font; set randomly in onCreate and later
     * by the cake picker.
     */
    private int cakeIndex = 0;
    /**
     * lockStatus is 0 before any lock choice, 1 while the name can be dragged and 2 while its
     * touch listener is removed; screenWidth and screenHeight are the size every full cake bitmap
     * is scaled to.
     */
    private int lockStatus = 0, screenWidth, screenHeight;

    private InterstitialAd interstitialAd;
    private ImageView photoLock, txtLock;
    private Button cakeBtn, galleryBtn, nextBtn;
    private EditText nameEditText;
    private static ImageView cakeNameTextView, bgImageView;
    private TextView txtLength;
    private CakeTxtListener cakeListener;
    private static RelativeLayout saveView;
    private static DraggableImageView cakeImageView;
    /**
     * Grid thumbnails keyed by position, created lazily by cakePopup and kept for the activity's
     * lifetime so each thumbnail is decoded once.
     */
    private HashMap<Integer, Bitmap> cakeCache;
    /**
     * Key 0 holds the value addOverlayBitmap returned for the photo overlay, so a later photo
     * replaces it instead of stacking a second one.
     */
    private HashMap<Integer, Integer> replaceMap;

    /**
     * Permission request codes routed through askForPermissions and onPermissionGranted; they are
     * separate from the activity result codes below.
     */
    final int GALLERY_FRAME_REQUEST_CODE = 112;
    final int SD_CARD_SAVE_REQUEST_CODE = 133;

    /**
     * Activity result codes for the gallery pick and for the crop and rotate step that follows it.
     */
    public final int PHOTO_GALLERY_REQUEST = 201;
    public final int PHOTO_TRANSFORM_REQUEST = 222;

    private final String TAG = CakeNameActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cake_name);

        // Starts loading the interstitial early so it may be ready by the time the user presses
        // back.
        loadInterstitialAd();
        cakeImageView = findViewById(R.id.cakeImageView);
        bgImageView = findViewById(R.id.bgImageView);
        cakeNameTextView = findViewById(R.id.cakeNameTextView);
        photoLock = findViewById(R.id.photoLock);
        txtLock = findViewById(R.id.txtLock);
        cakeBtn = findViewById(R.id.cakeBtn);
        galleryBtn = findViewById(R.id.galleryBtn);
        nextBtn = findViewById(R.id.nextBtn);
        nameEditText = findViewById(R.id.nameEditText);
        txtLength = findViewById(R.id.txtLength);
        saveView = findViewById(R.id.saveView);

        Random random = new Random();
        // nextInt(40) yields 0 to 39, so the starting cake comes from the first 40 entries.
        cakeIndex = random.nextInt(40);
        replaceMap = new HashMap<>(1);

        Bitmap headerBmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.header);
        Bitmap footerBmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.trans_bar);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        // The cake area is the display height minus the header and footer bitmap heights; e.g. a
        // 1920-pixel display with a 150-pixel header and a 120-pixel footer gives 1650.
        screenHeight = dm.heightPixels - footerBmp.getHeight() - headerBmp.getHeight();

        Bitmap cakeBitmap = BitmapFactory.decodeResource(getResources(), CakeImg[cakeIndex]);
        Bitmap bitmap = Bitmap.createScaledBitmap(cakeBitmap, screenWidth, screenHeight, true);

        // The same scaled bitmap goes into both the draggable view and the background view, so
        // whichever is brought to front shows the same cake.
        cakeImageView.setImageBitmap(bitmap);
        bgImageView.setImageBitmap(bitmap);

        nameEditText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter text is "30/" followed by the current length.
                txtLength.setText("30/" + s.length());
                if (s.length() > 0) {
                    Bitmap b2 = textAsBitmap(s.toString(), 90, Color.parseColor("#" + color[cakeIndex]));
                    cakeNameTextView.setImageBitmap(null);
                    cakeNameTextView.destroyDrawingCache();
                    cakeNameTextView.setImageBitmap(b2);
                } else {
                    // An empty field still renders a single space, because measureText of "" gives
                    // width 0 and Bitmap.createBitmap throws for a zero width.
                    Bitmap b2 = textAsBitmap(" ", 90, Color.parseColor("#" + color[cakeIndex]));
                    cakeNameTextView.setImageBitmap(null);
                    cakeNameTextView.destroyDrawingCache();
                    cakeNameTextView.setImageBitmap(b2);
                }

                // Typing unlocks the name: the lock buttons become visible, state 1 is set and the
                // drag listener is attached, with the name placed on top.
                if (photoLock.getVisibility() == View.GONE) {
                    photoLock.setVisibility(View.VISIBLE);
                    txtLock.setVisibility(View.VISIBLE);
                }

                txtLock.setImageBitmap(null);
                txtLock.destroyDrawingCache();
                txtLock.setBackgroundResource(R.drawable.txt_lock);
                photoLock.setImageBitmap(null);
                photoLock.destroyDrawingCache();
                photoLock.setBackgroundResource(R.drawable.photo_lock_press);
                lockStatus = 1;
                // Reads the cakeListener field at the moment the text changes, so it gets the
                // instance assigned at the end of onCreate even though this watcher is registered
                // earlier.
                cakeNameTextView.setOnTouchListener(cakeListener);
                cakeNameTextView.bringToFront();
            }

            public void afterTextChanged(Editable s) {
            }
        });

        cakeBtn.setOnClickListener(this);
        galleryBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        photoLock.setOnClickListener(this);
        txtLock.setOnClickListener(this);

        cakeListener = new CakeTxtListener(this);
        cakeNameTextView.setOnTouchListener(cakeListener);
    }

    /**
     * Keeps the cell's image view in the cell's tag so a recycled cell skips findViewById.
     */
    static class ViewHolder {
        ImageView imageView;
        ProgressBar progressBar;
    }

    /**
     * Supplies one cell per cake; getItem returns the drawable id, and thumbnails come from
     * cacheImage, which needs cakeCache to exist first.
     */
    public class CakeAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        CakeAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return CakeImg.length;
        }

        @Override
        public Object getItem(int i) {
            return CakeImg[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.cake_adapter, parent, false);
                holder = new ViewHolder();
                holder.imageView = convertView.findViewById(R.id.image);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Can set null if cacheImage ran out of memory, which leaves the cell blank.
            holder.imageView.setImageBitmap(cacheImage(position));

            return convertView;
        }
    }

    /**
     * Puts the background cake view above the draggable cake view, then puts the name above both.
     */
    public static void showVisible(Context context) {
        bgImageView.bringToFront();
        cakeNameTextView.bringToFront();
    }

    /**
     * Reverse of showVisible: the draggable cake view, with any photo overlay, goes above the
     * background, and the name stays on top.
     */
    public static void showInvisible(Context context) {
        cakeImageView.bringToFront();
        cakeNameTextView.bringToFront();
    }

    /**
     * Registers the listener before loadAd so every load outcome is reported. Dismissing the ad
     * finishes the activity, and that is how a back press completes after an ad. Errors are only
     * logged.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this, "YOUR_INTERSTITIAL_PLACEMENT_ID");
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                Log.e(TAG, "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                Log.e(TAG, "Interstitial ad dismissed.");
                // Finishing here completes the back press that showed the ad in onKeyDown.
                finish();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e(TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d(TAG, "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.d(TAG, "Interstitial ad impression logged!");
            }
        });
        interstitialAd.loadAd();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cakeBtn:
                cakePopup();
                break;
            case R.id.galleryBtn:
                // Both actions need storage access; once permission is confirmed, the request code
                // picks which action runs.
                askForPermissions(new String[]{WRITE_EXTERNAL_STORAGE}, GALLERY_FRAME_REQUEST_CODE);
                break;
            case R.id.nextBtn:
                // Raises the name before the snapshot is taken so it is drawn above the cake and
                // photo layers.
                cakeNameTextView.bringToFront();
                askForPermissions(new String[]{WRITE_EXTERNAL_STORAGE}, SD_CARD_SAVE_REQUEST_CODE);
                break;
            // Toggle: from state 1 the name is locked (state 2, listener removed); from any other
            // state, including the initial 0, it is unlocked (state 1, listener attached). Each
            // branch also swaps which of the two buttons shows its pressed image.
            case R.id.photoLock:
                if (lockStatus == 1) {
                    photoLock.setImageBitmap(null);
                    photoLock.destroyDrawingCache();
                    photoLock.setBackgroundResource(R.drawable.photo_lock);
                    txtLock.setImageBitmap(null);
                    txtLock.destroyDrawingCache();
                    txtLock.setBackgroundResource(R.drawable.txt_lock_press);
                    lockStatus = 2;
                    cakeNameTextView.setOnTouchListener(null);
                    cakeNameTextView.bringToFront();
                } else {
                    photoLock.setImageBitmap(null);
                    photoLock.destroyDrawingCache();
                    photoLock.setBackgroundResource(R.drawable.photo_lock_press);
                    txtLock.setImageBitmap(null);
                    txtLock.destroyDrawingCache();
                    txtLock.setBackgroundResource(R.drawable.txt_lock);
                    lockStatus = 1;
                    cakeNameTextView.setOnTouchListener(cakeListener);
                    cakeNameTextView.bringToFront();
                }
                break;
            // Mirror of the photoLock toggle: state 2 unlocks to 1 and any other state locks to 2,
            // so from 0 a first press locks the name.
            case R.id.txtLock:
                if (lockStatus == 2) {
                    txtLock.setImageBitmap(null);
                    txtLock.destroyDrawingCache();
                    txtLock.setBackgroundResource(R.drawable.txt_lock);
                    photoLock.setImageBitmap(null);
                    photoLock.destroyDrawingCache();
                    photoLock.setBackgroundResource(R.drawable.photo_lock_press);
                    lockStatus = 1;
                    cakeNameTextView.setOnTouchListener(cakeListener);
                    cakeNameTextView.bringToFront();
                } else {
                    txtLock.setImageBitmap(null);
                    txtLock.destroyDrawingCache();
                    txtLock.setBackgroundResource(R.drawable.txt_lock_press);
                    photoLock.setImageBitmap(null);
                    photoLock.destroyDrawingCache();
                    photoLock.setBackgroundResource(R.drawable.photo_lock);
                    lockStatus = 2;
                    cakeNameTextView.setOnTouchListener(null);
                    cakeNameTextView.bringToFront();
                }
                break;
        }
    }

    /**
     * Renders text in the current cake's font into a bitmap sized to fit it. baseline is the
     * negated ascent, so the ascent starts at y 0. Height adds the descent, and width is the
     * measured advance; each is rounded by adding 0.5 before truncating. E.g. ascent -84, descent
     * 22 and width 300.4 give a 300 by 106 bitmap. The font file is loaded from assets on every
     * call.
     */
    public Bitmap textAsBitmap(String text, float textSize, int textColor) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        paint.setTextAlign(Paint.Align.LEFT);
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/" + font[cakeIndex] + ".ttf");
        paint.setTypeface(tf);
        float baseline = -paint.ascent();
        int width = (int) (paint.measureText(text) + 0.5f);
        int height = (int) (baseline + paint.descent() + 0.5f);
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawText(text, 0, baseline, paint);
        return image;
    }

    /**
     * Shows a cancelable, untitled grid dialog of all cakes; picking one replaces the cake, locks
     * the name and closes the dialog.
     */
    private void cakePopup() {
        final Dialog gallery = new Dialog(CakeNameActivity.this, R.style.CustomStyle);
        gallery.requestWindowFeature(Window.FEATURE_NO_TITLE);
        gallery.setContentView(R.layout.cake_popup);
        gallery.setCancelable(true);
        // Must exist before the adapter's first getView, since cacheImage reads it without a null
        // check.
        if (cakeCache == null) cakeCache = new HashMap<>();
        GridView gridView = gallery.findViewById(R.id.gridView);
        gridView.setAdapter(new CakeAdapter(CakeNameActivity.this));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                cakeImageView.setImageBitmap(null);
                cakeImageView.destroyDrawingCache();
                bgImageView.setImageBitmap(null);
                bgImageView.destroyDrawingCache();

                // Full-size decode scaled to the cake area, the same path onCreate uses for the
                // first cake.
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), CakeImg[position]);
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, screenWidth, screenHeight, true);

                cakeImageView.setImageBitmap(scaledBitmap);
                bgImageView.setImageBitmap(scaledBitmap);

                if (photoLock.getVisibility() == View.GONE) {
                    photoLock.setVisibility(View.VISIBLE);
                    txtLock.setVisibility(View.VISIBLE);
                }
                txtLock.setImageBitmap(null);
                txtLock.destroyDrawingCache();
                txtLock.setBackgroundResource(R.drawable.txt_lock_press);
                photoLock.setImageBitmap(null);
                photoLock.destroyDrawingCache();
                photoLock.setBackgroundResource(R.drawable.photo_lock);
                // A newly chosen cake starts in locked state 2 with the name's drag listener
                // removed.
                lockStatus = 2;
                cakeNameTextView.setOnTouchListener(null);
                cakeNameTextView.bringToFront();

                // cakeIndex must change before textAsBitmap runs, because the color and font are
                // read from it; an empty name is left as it is.
                cakeIndex = position;
                if (nameEditText.getText().length() > 0) {
                    Bitmap b2 = textAsBitmap(nameEditText.getText().toString(), 90, Color.parseColor("#" + color[cakeIndex]));
                    cakeNameTextView.setImageBitmap(null);
                    cakeNameTextView.destroyDrawingCache();
                    cakeNameTextView.setImageBitmap(b2);
                }
                gallery.cancel();
            }
        });
        gallery.show();
    }

    /**
     * Returns the cached thumbnail, or decodes one in RGB_565 with inSampleSize 2 and then halves
     * it again; e.g. a 400 by 500 sampled decode is stored as 200 by 250. On OutOfMemoryError the
     * whole cache is cleared and null is returned.
     */
    private Bitmap cacheImage(Integer position) {
        Bitmap scaledBitmap = null;
        try {
            if (cakeCache.containsKey(position)) return cakeCache.get(position);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inSampleSize = 2;
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), CakeImg[position], options);
            scaledBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true);
            cakeCache.put(position, scaledBitmap);
        } catch (OutOfMemoryError o) {
            cakeCache.clear();
        }
        return scaledBitmap;
    }

    /**
     * Below API 23 the action runs directly. Otherwise each checkSelfPermission returns 0 for
     * granted and -1 for denied, so any denial makes the sum nonzero and triggers a request; e.g.
     * one denied permission sums to -1. The answer to a request arrives in
     * onRequestPermissionsResult.
     */
    private void askForPermissions(String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            int sum = 0;

            for (String permission : permissions) {
                sum += ContextCompat.checkSelfPermission(this.getApplicationContext(), permission);
            }

            if (sum != PackageManager.PERMISSION_GRANTED)
                ActivityCompat.requestPermissions(this, permissions, requestCode);
            else
                onPermissionGranted(requestCode);
        } else {
            onPermissionGranted(requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        int sum = 0;

        for (int result : grantResults) {
            sum += result;
        }

        // Grant results sum to 0 only when every entry is granted; the length check also rejects
        // an empty array, which would sum to 0 too.
        if (sum == PackageManager.PERMISSION_GRANTED && grantResults.length > 0)
            onPermissionGranted(requestCode);
        else
            Toast.makeText(this, "Permission Denied.", Toast.LENGTH_LONG).show();
    }

    private void onPermissionGranted(int requestCode) {
        switch (requestCode) {
            case GALLERY_FRAME_REQUEST_CODE:
                // Opens a chooser only when some activity can handle the pick; otherwise nothing
                // happens.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivityForResult(Intent.createChooser(intent, "Pick Photo"), PHOTO_GALLERY_REQUEST);
                }
                break;

            case SD_CARD_SAVE_REQUEST_CODE:
                saveTemporaryBitmapImage();
                break;
        }
    }

    /**
     * Renders saveView, as last laid out, into an ARGB bitmap and passes it on; an IOException
     * from createShareImageUrl is caught with the rest and shown as a failure message.
     */
    private void saveTemporaryBitmapImage() {
        int width = saveView.getMeasuredWidth();
        int height = saveView.getMeasuredHeight();

        try {
            // Uses the size from the last layout. Any failure here, including a zero size, ends
            // with a message and without opening the save screen.
            Bitmap mSnapshot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(mSnapshot);
            // The background, or white if there is none, is painted first so the snapshot has a
            // filled backdrop; then the view draws itself and its children over it.
            Drawable bgDrawable = saveView.getBackground();
            if (bgDrawable != null)
                bgDrawable.draw(canvas);
            else
                canvas.drawColor(Color.WHITE);

            saveView.draw(canvas);

            createShareImageUrl(mSnapshot);
        } catch (Exception e) {
            Toast.makeText(this, "Save Failed.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Writes the snapshot through TempStorageUtil, asks the scanner adapter to index the path, and
     * opens CakeSaveActivity with the path as a file URI under "ImgUrl". Request code 45 brings
     * control back to onActivityResult, which clears TempStorageUtil's folder.
     */
    private void createShareImageUrl(Bitmap mSnapshot) throws IOException {
        String bitmapPath = TempStorageUtil.save(mSnapshot, this);

        ImageScannerAdapter imageScannerAdapter = new ImageScannerAdapter(this.getApplicationContext());
        imageScannerAdapter.scanImage(bitmapPath);

        String imageurl = Uri.parse("file:///" + bitmapPath).toString();

        Intent openShareImageDialog = new Intent(CakeNameActivity.this, CakeSaveActivity.class);
        openShareImageDialog.putExtra("ImgUrl", imageurl);
        startActivityForResult(openShareImageDialog, 45);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are dropped here, so none of the cases below, including the
        // cleanup for 45, runs without RESULT_OK.
        if (resultCode != RESULT_OK) return;

        switch (requestCode) {
            case PHOTO_GALLERY_REQUEST:
                if (data != null && data.getData() != null) {
                    // Reuses the picker's intent, keeping its data URI, and redirects it to
                    // CropRotateActivity.
                    data.setClass(this, CropRotateActivity.class);
                    startActivityForResult(data, PHOTO_TRANSFORM_REQUEST);
                }
                break;

            case PHOTO_TRANSFORM_REQUEST:
                if (data != null) {
                    // An OutOfMemoryError while decoding or adding the photo is swallowed, which
                    // leaves the previous screen state.
                    try {
                        // The crop step returns the image as encoded bytes under "BytesImage";
                        // decodeByteArray gives null for bytes it cannot decode, which leaves the
                        // screen unchanged.
                        byte[] byteArray = data.getByteArrayExtra("BytesImage");
                        Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                        if (bitmap != null) {
                            DraggableBitmap draggableBitmap = new DraggableBitmap(bitmap);

                            // The first photo is added as an overlay and its value remembered;
                            // later photos replace that same overlay.
                            if (!replaceMap.containsKey(0)) {
                                replaceMap.put(0, cakeImageView.addOverlayBitmap(draggableBitmap));
                            } else {
                                cakeImageView.replaceOverlayBitmap(draggableBitmap, replaceMap.get(0));
                            }

                            if (photoLock.getVisibility() == View.GONE) {
                                photoLock.setVisibility(View.VISIBLE);
                                txtLock.setVisibility(View.VISIBLE);
                            }
                            txtLock.setImageBitmap(null);
                            txtLock.destroyDrawingCache();
                            txtLock.setBackgroundResource(R.drawable.txt_lock_press);
                            photoLock.setImageBitmap(null);
                            photoLock.destroyDrawingCache();
                            photoLock.setBackgroundResource(R.drawable.photo_lock);
                            // After a photo is placed, the name is locked and the cake view
                            // carrying the photo goes on top.
                            lockStatus = 2;
                            cakeNameTextView.setOnTouchListener(null);
                            cakeImageView.bringToFront();
                        }
                    } catch (OutOfMemoryError ignored) {
                    }
                }
                break;

            case 45:
                // Runs after the save screen returns with RESULT_OK and clears TempStorageUtil's
                // folder.
                TempStorageUtil.deleteFolder();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back or home shows a loaded interstitial, whose dismissal finishes the activity; without
        // a loaded ad the activity finishes at once.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            if (interstitialAd.isAdLoaded()) {
                interstitialAd.show();
            } else {
                finish();
            }
            return false;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // Releases the ad before teardown; any exception from destroy is ignored so
        // super.onDestroy still runs.
        try {
            if (interstitialAd != null) interstitialAd.destroy();
        } catch (Exception e) {
        }
        super.onDestroy();
    }
}
