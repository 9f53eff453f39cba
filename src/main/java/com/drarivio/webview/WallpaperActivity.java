/*
 * Shows the image named by the "url" extra with zoom, and offers to save it to external storage or
 * set it as the wallpaper. Glide fetches the bitmap on a background thread into the shared bitmap
 * field, and the download and set-as branches return early while it is null. The floating button
 * opens a non-cancelable dialog holding an ad banner, and onClick handles the fab plus the
 * download and setas ids.
 */
package com.drarivio.webview;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.drarivio.webview.helper.ImageLoader;
import com.google.android.gms.ads.AdSize;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ExecutionException;

import uk.co.senab.photoview.PhotoViewAttacher;

public class WallpaperActivity extends AppCompatActivity implements View.OnClickListener {

    ImageLoader imageLoader;
    String url = "";
    ImageView img;
    Bitmap bitmap;
    PhotoViewAttacher photoViewAttacher;
    private Context context;

    AlertDialog.Builder dialog;
    AlertDialog alert;
    AlertDialog ad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper);

        imageLoader = new ImageLoader(this);

        url = getIntent().getStringExtra("url");
        img = findViewById(R.id.img);
        initImage();
        // Zoom is attached while the image is still loading in the background.
        photoViewAttacher = new PhotoViewAttacher(img);
        photoViewAttacher.update();

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(this);

        // The dialog's view comes from a layout. CLOSE cancels it, and setCancelable(false) stops
        // back presses and outside touches from dismissing it.
        dialog = new AlertDialog.Builder(this);
        dialog.setView(R.layout.dialog_wallpaper);
        dialog.setCancelable(false);
        dialog.setNegativeButton("CLOSE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        alert = dialog.create();

        permissionPopup();

        ad = new AlertDialog.Builder(this)
                .setNeutralButton("OK",null)
                .create();


    }


    /**
     * From API 23 these are runtime permissions, so write-storage and set-wallpaper are requested
     * together with request code 1 when storage is not yet granted. Below API 23 no request is
     * made.
     */
    void permissionPopup() {

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.SET_WALLPAPER
                        },
                        1);
            }
        }
    }

    /**
     * get() blocks until Glide finishes, which is why it runs in doInBackground. On an exception
     * the trace is printed and bitmap stays null, so onPostExecute sets a null image.
     */
    @SuppressLint("StaticFieldLeak")
    void initImage() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    bitmap = Glide.with(WallpaperActivity.this)
                            .load(url)
                            .asBitmap()
                            .into(-1,-1)
                            .get();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                img.setImageBitmap(bitmap);
                super.onPostExecute(aVoid);
            }
        }.execute();

    }

    @Override
    public void onClick(View view) {

            if(view.getId()==R.id.fab)
            {
                alert.show();
                // The banner container lives in the dialog's layout and can only be found after
                // show() has built it. It is then filled with a medium-rectangle ad.
                ViewGroup vg = alert.findViewById(R.id.banner);
                imageLoader.banner(vg, AdSize.MEDIUM_RECTANGLE);

            }
            if(view.getId()==R.id.download)
            {

                if(bitmap==null) return;
                String root = Environment.getExternalStorageDirectory().toString();
                // The file name is System.currentTimeMillis() plus ".png", so saves made at
                // different milliseconds don't overwrite each other.
                File imageFile = new File(root, System.currentTimeMillis() +".png");

                try {
                    OutputStream fOut = new FileOutputStream(imageFile);
                    // PNG is lossless, so Android ignores the quality value of 100.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                    fOut.flush();
                    fOut.close();
                    // Registers the saved file with the media store. The dialog is dismissed and
                    // the toast shown only when writing and inserting both succeed.
                    MediaStore.Images.Media.insertImage(getContentResolver(),imageFile.getAbsolutePath(),imageFile.getName(),imageFile.getName());
                    alert.dismiss();
                    Toast toastMsg = Toast.makeText(this, "Download complete", Toast.LENGTH_LONG);
                    toastMsg.setGravity(Gravity.CENTER, 0, 0);
                    toastMsg.show();

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }


            }
            if(view.getId()==R.id.setas)
            {
                if(bitmap==null) return;
                try {
                    // Replaces the system wallpaper directly. On IOException only the trace is
                    // printed and the dialog stays open.
                    WallpaperManager.getInstance(this).setBitmap(bitmap);
                    alert.dismiss();
                    Toast toastMsg = Toast.makeText(this, "Wallpaper applied", Toast.LENGTH_LONG);
                    toastMsg.setGravity(Gravity.CENTER, 0, 0);
                    toastMsg.show();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }


    }
}
