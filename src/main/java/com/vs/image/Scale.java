/*
 * Decodes an image file into a bitmap sized to what the GPU can draw. It builds a throwaway EGL
 * context to read the largest texture side and multiplies it by 1000 to get a pixel budget. If
 * that lookup throws or yields 0, it simply decodes at half size. Otherwise it doubles the sample
 * size, reading only the image bounds each time, until the pixel count fits the budget. It then
 * decodes once at that size, using a 16-bit format when the heap is small.
 */
package com.vs.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.EGL14;
import android.opengl.GLES10;

import com.vs.log.Log;

import java.io.File;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class Scale {
    private static final String TAG = "Scale";

    public static Bitmap scale(File file) throws Exception {
        Log.d(TAG, "scale: ");

        Bitmap bm = null;

        float maxPixels = 0f;
        try {
            int[] sizes = getMaxTextureSize();
            // For example a side of 4096 gives a 4,096,000-pixel budget; the product is computed
            // in int before widening to float.
            maxPixels = sizes[0] * 1000;
        } catch (Throwable e) {
            Log.d(TAG,e.toString());
        }
        Log.d(TAG,"maxPixels: " + maxPixels);

        // With no known limit, a fixed sample size of 2 halves each side and the result is not
        // checked against any budget.
        if (maxPixels <= 0f) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            options.inSampleSize = 2;
            bm = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            return bm;
        } else {
            Log.d(TAG,file.getAbsolutePath());
            Log.d(TAG,"length: " + file.length());
            // Starting just above the budget forces at least one pass of the loop.
            float resultSize   = maxPixels + 1f;
            int   sampleSize   = 0;
            // Double the sample size until the decoded pixel count fits the limit
            while (maxPixels < resultSize) {
                // sampleSize goes 1, 2, 4, 8. For example, 6000x4000 with a 4,096,000 budget: 24M at
                // 1, 6M at 2, and 1.5M at 4, so sampleSize ends at 4.
                if (sampleSize == 0)
                    sampleSize = 1;
                else
                    sampleSize *= 2;

                // Read only the bounds at this sample size
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                options.inSampleSize = sampleSize;
                // With inJustDecodeBounds set, no bitmap is returned and only outWidth and
                // outHeight are filled; on a decode error both are -1, so the product 1 ends the
                // loop.
                BitmapFactory.decodeFile(file.getAbsolutePath(), options);

                float w = (float) options.outWidth;
                float h = (float) options.outHeight;
                Log.d(TAG, "scale: w:" + w);
                Log.d(TAG, "scale: h:" + h);
                resultSize = w*h;
                Log.d(TAG, "inSampleSize: " + sampleSize);
                Log.d(TAG, "w: " + w);
                Log.d(TAG, "h: " + h);
                Log.d(TAG, "currentSize: " + resultSize);
            }

            // Decode the bitmap at the chosen sample size
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;

            // Heaps under 100,000,000 bytes decode as RGB_565, two bytes per pixel instead of
            // four, halving bitmap memory and dropping alpha.
            long heap = Runtime.getRuntime().maxMemory();
                Log.d(TAG, "scale: heap: " + heap);
            if (heap < 100000000) {
                Log.d(TAG, "scale: heap < 100000000");
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                options.inDither = true;
            }

                // decodeFile returns null when the file cannot be decoded, and that null is
                // returned as is.
                bm = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        }
        return bm;
    }


    /**
     * Creates a 64x64 pbuffer surface and a GLES 1 context only to query GL_MAX_TEXTURE_SIZE,
     * because a GL query needs a current context. It then unbinds and destroys both and terminates
     * the display. EGL return codes are not checked; scale treats a thrown error or a size of 0 as
     * an unknown limit.
     */
    private static int[] getMaxTextureSize() {
        Log.d(TAG, "getMaxTextureSize: ");

        // Get EGL Display
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

        // Initialise
        int[] version = new int[2];
        egl.eglInitialize(display, version);

        // RGB config on the main layer that supports pixel buffer surfaces
        int[] attributes = new int[]  {
                EGL10.EGL_COLOR_BUFFER_TYPE,
                EGL10.EGL_RGB_BUFFER,
                EGL10.EGL_LEVEL,
                0,
                EGL10.EGL_SURFACE_TYPE,
                EGL10.EGL_PBUFFER_BIT,
                EGL10.EGL_NONE
        };
        int[] configurationsNum = new int[1];
        EGLConfig[] configurations = new EGLConfig[1];
        // Asks for one config only and keeps the first match.
        egl.eglChooseConfig(display, attributes, configurations, 1, configurationsNum);
        EGLConfig config = configurations[0];


        int[] attr = new int[]{
                EGL10.EGL_WIDTH, 64,
                EGL10.EGL_HEIGHT, 64,
                EGL10.EGL_NONE
        };

        EGLSurface surface = egl.eglCreatePbufferSurface(display, config, attr);

        // Client version 1 matches the GLES10 query made below.
        int[] attrib_list = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 1, EGL10.EGL_NONE };
        EGLContext context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, attrib_list);

        egl.eglMakeCurrent(display, surface, surface, context);

        int[] maxSize = new int[1];
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSize, 0);

        // The context is unbound before it and the surface are destroyed.
        egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        egl.eglDestroySurface(display, surface);
        egl.eglDestroyContext(display, context);
        egl.eglTerminate(display);

        return maxSize;
    }
}
