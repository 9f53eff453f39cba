/*
 * Shows a fullscreen splash with an enter button. A tap swaps the button for a loading view, waits
 * five seconds, then runs ServerAsync, which reports back through serverResult. Success opens
 * MainActivity and finishes the splash, while failure shows the connection dialog and restores the
 * button for another try.
 */
package com.drarivio.webview;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.drarivio.webview.helper.ServerAsync;

public class SplashActivity extends AppCompatActivity implements View.OnClickListener, ServerAsync.ServerResult {

    View enter;
    AlertDialog dialogError;
    View loading;
    /**
     * Holds the delayed sync, and onDestroy removes all its callbacks so the sync cannot start
     * after the activity is gone.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        loading = findViewById(R.id.loading);
        enter = findViewById(R.id.enter);
        enter.setOnClickListener(this);

        initDialog();

    }


    /**
     * Built once and reused on every failed sync.
     */
    void initDialog() {

        dialogError = new AlertDialog.Builder(this)
                .setNeutralButton("OK",null)
                .create();
        dialogError.setMessage("Check your connection!\nTry Again");
    }

    void syncServer() {
        new ServerAsync(this,this).execute();
    }

    @Override
    public void onClick(View v) {
        enter.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);

        // Waits 5000 ms before syncing, and hiding enter first stops a second tap from queuing
        // another sync.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                syncServer();
            }
        },5000);

    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void serverResult(Boolean success) {
        if(!success) {
            dialogError.show();
            enter.setVisibility(View.VISIBLE);
            loading.setVisibility(View.GONE);
        } else {
            startActivity(new Intent(this,MainActivity.class));
            finish();
        }
    }
}
