/*
 * Shows text shared from another app through an ACTION_SEND text/plain intent and switches between
 * two panels, _1 and _2, using animations. Both onCreate and onNewIntent run handleACTION_SEND on
 * the current intent, so a share that arrives while the activity exists refreshes the shown text.
 * Errors from either entry point are logged and shown in an error dialog instead of being thrown.
 */
package ru.dalvilix.safenotelite.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.vs.dialog.DlgError;
import com.vs.log.Log;

import ru.dalvilix.safenotelite.R;
import ru.dalvilix.safenotelite.util.animation.A6;
import ru.dalvilix.safenotelite.util.listener.OCL;

public class AdActivity extends AppCompatActivity {

  private static final String TAG = "AdActivity";
  
  /*
   * Sending text from other app
   * */
  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    try {
      Log.d(TAG, "onNewIntent");
      // handleACTION_SEND reads through getIntent, which would otherwise still return the intent
      // that first started the activity.
      setIntent(intent);
      handleACTION_SEND();
    } catch (Exception e) {
      Log.e(TAG, "", e);
      DlgError.show(this, e, null);
    }
  }
  
  void handleACTION_SEND() throws Exception {
    Log.d(TAG, "handleACTION_SEND");
    Intent i = getIntent();
    String action = i.getAction();
    String type = i.getType();
    
    // Only plain-text sends are handled; any other action or type leaves the layout as inflated.
    if (Intent.ACTION_SEND.equals(action) && type != null && "text/plain".equals(type)) {
      handleSendText(i);
    }
  }
  
  void handleSendText(Intent intent) {
    Log.d(TAG, "handleSendText: ");
    String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
    // A send without EXTRA_TEXT is ignored; otherwise the text fills the view and panel _1 is
    // shown.
    if (sharedText != null) {
      Log.d(TAG, "handleSendText: sharedText");
      // Update UI to reflect text being shared
      ((TextView) findViewById(R.id.text)).setText(sharedText);
      findViewById(R.id._1).setVisibility(View.VISIBLE);
      
    }
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    try {
      Log.d(TAG, "onCreate: ");
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_handle_text);
      // This must come after setContentView so that the views it fills already exist.
      handleACTION_SEND();
      
      RelativeLayout _1 = findViewById(R.id._1);
      RelativeLayout _2 = findViewById(R.id._2);
      
      
      
      // The call passes _2's height as read at tap time, and a callback that runs after 250 and
      // makes _2 visible in place of _1.
      findViewById(R.id.folder).setOnClickListener(new OCL(){
        public void onC(View v) {
          A6.setChildInvisible(_1,true,1,null);
          A6.setChildInvisible(_2,true,1,null);
          A6.expand(_1,_2.getHeight(),()->{
            A6.setChildInvisible(_2,false,60,null);
            // clearAnimation precedes each visibility change so that a leftover view animation
            // does not keep the old appearance.
            _2.clearAnimation();_2.setVisibility(View.VISIBLE);
            _1.clearAnimation();_1.setVisibility(View.INVISIBLE);
          },250);
        }
      });
      
      // Tapping the folder name runs exactly the same sequence as tapping the folder.
      findViewById(R.id.folderName).setOnClickListener(new OCL(){
        public void onC(View v) {
          A6.setChildInvisible(_1,true,1,null);
          A6.setChildInvisible(_2,true,1,null);
          A6.expand(_1,_2.getHeight(),()->{
            A6.setChildInvisible(_2,false,60,null);
            _2.clearAnimation();_2.setVisibility(View.VISIBLE);
            _1.clearAnimation();_1.setVisibility(View.INVISIBLE);
          },250);
        }
      });
      
      // This is the reverse path: only _2's children are hidden first, and the callback makes _1
      // visible and _2 invisible.
      findViewById(R.id.cancel_pass).setOnClickListener(new OCL() {
        @Override
        public void onC(View $v) {
          A6.setChildInvisible(_2,true,1,null);
          A6.expand(_2,_1.getHeight(),()->{
            A6.setChildInvisible(_1,false,60,null);
            _1.clearAnimation();_1.setVisibility(View.VISIBLE);
            _2.clearAnimation();_2.setVisibility(View.INVISIBLE);
          },250);
        }
      });
      
    } catch (Exception e) {
      Log.e(TAG, "", e);
      DlgError.show(this, e, null);
    }
  }
  
  @Override
  public void onPause() {
    Log.d(TAG, "onPause");
    super.onPause();
  }
  
  @Override
  public void onResume() {
    super.onResume();
    Log.d(TAG, "onResume");
  
  }
  
  @Override
  public void onDestroy() {
    Log.d(TAG, "onDestroy");
    super.onDestroy();
  }
}
