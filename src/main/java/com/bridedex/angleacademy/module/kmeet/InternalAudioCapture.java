/*
 * Registers a React Native module that, when JavaScript calls writeData, opens the system
 * screen-capture consent screen through the current activity. It also holds code for saving
 * captured audio as raw PCM. The constructor fetches the projection manager once for writeData and
 * attaches an activity listener whose result callback only hands off to the base listener. The
 * audio writer reads 16-bit samples from audioRecord in blocks of 1024 while _isRecording is true.
 * It turns each block into little-endian bytes with short2byte and appends them to a file named
 * from the current time.
 */
package com.bridedex.angleacademy.module.kmeet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioRecord;
import android.media.projection.MediaProjectionManager;
import android.util.Log;
import android.widget.Toast;

import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class InternalAudioCapture extends ReactContextBaseJavaModule {
    MediaProjectionManager mediaProjectionManager;
    AudioRecord audioRecord = null;
    /**
     * The loop in writeAudioDataToFile checks this before each block, so clearing it stops writing
     * after the current block and then closes the file.
     */
    private boolean _isRecording;

    public InternalAudioCapture(ReactApplicationContext reactContext) {
        super(reactContext);
        _isRecording = false;
        mediaProjectionManager =
                (MediaProjectionManager) getReactApplicationContext().getApplicationContext()
                        .getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        reactContext.addActivityEventListener(new BaseActivityEventListener() {
            @Override
            public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                super.onActivityResult(activity, requestCode, resultCode, data);
            }

            private void writeAudioDataToFile() {
                Toast.makeText(reactContext,"start recording",Toast.LENGTH_SHORT).show();
                // Write the output audio in byte

                short[] audioData = new short[1024];

                FileOutputStream os = null;
                File storageDir =
                        getReactApplicationContext().getExternalFilesDir(null);
                // Recordings go in a TestRecording folder under the app's external files
                // directory; mkdirs creates it and any missing parents on first use.
                File file=new File(storageDir,"/TestRecording");

                if(!file.exists()){
                        file.mkdirs();
                        }
                // Names come out as Record-dd-MM-yyyy-hh-mm-ss.pcm, so they change only once per
                // second, and hh is the 12-hour field.
                SimpleDateFormat sdf=new SimpleDateFormat("dd-MM-yyyy-hh-mm-ss");
                String fileName="Record-"+sdf.format(new Date())+".pcm";
                String filePath=file.getAbsolutePath()+"/"+fileName;

                try {
                    os = new FileOutputStream(filePath);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Log.i("cpj",e.getMessage());
                }

                while (_isRecording) {
                    audioRecord.read(audioData, 0, audioData.length);
                    System.out.println("Short writing to file" + audioData.toString());
                    try {
                       byte [] bytes=short2byte(audioData);
                       // Each block is 1024 shorts, so 2048 bytes are written, exactly the length
                       // short2byte returns.
                       os.write(bytes, 0, audioData.length * 2);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.i("cpj",e.getMessage());
                    }
                }

                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.i("cpj",e.getMessage());
                }
            }
        });
    }

    /**
     * Writes each sample low byte first: 0x1234 gives 0x34 then 0x12, and -1 gives 0xFF, 0xFF. It
     * also zeroes the source array, leaving the buffer cleared for the next read.
     */
    private byte[] short2byte(short[] sData) {
        int shortArrsize = sData.length;
        byte[] bytes = new byte[shortArrsize * 2];
        for (int i = 0; i < shortArrsize; i++) {
            bytes[i * 2] = (byte) (sData[i] & 0x00FF);
            bytes[(i * 2) + 1] = (byte) (sData[i] >> 8);
            sData[i] = 0;
        }
        return bytes;
    }

    @ReactMethod
    public void writeData() {
        try {
            // Request code 1 identifies this request when its result comes back. If there is no
            // current activity, the call throws and the catch shows the message as a toast.
            getCurrentActivity().startActivityForResult(
                    mediaProjectionManager.createScreenCaptureIntent(),
                    1
            );
        } catch (Exception e) {
            Toast.makeText(getReactApplicationContext(), "Error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public String getName() {
        return "InternalAudioCapture";
    }
}
