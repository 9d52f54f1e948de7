package com.solvolio.utility.android;

import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.EnumSet;

/**
 * Some device specific tuning values.
 */
public final class DeviceSpecificParameters
{
    /**
     * Behaviour flags selected once per device model at class load.
     */
    public enum DeviceSpecificAttributes
    {
        FULL_SCREEN_SUPPORTS_BACK_ACTION,
        CUSTOM_MENU_REQUIRES_DELAY
    }

    /**
     * Built once when the class loads, from the device model name.
     */
    private static final DeviceSpecificInfo s_deviceInfo = new DeviceSpecificInfo();

    private static final class DeviceSpecificInfo
    {
        /**
         * Heights are in dp by their comments; setHeightParam converts them to pixels for layout
         * params.
         */
        int headerHeight;
        int footerHeight;
        int fullScreenFooterHeight;

        final int fullScreenFooterFade;
        final int customMenuDelay;
        final EnumSet<DeviceSpecificAttributes> deviceAttributes;

        private Handler m_handler;

        DeviceSpecificInfo()
        {
            String about = Build.MODEL;

            Log.i("DeviceSpecificInfo", "Build info includes " + about);
            Log.i("DeviceSpecificInfo", "Build SDK_INT is " + Build.VERSION.SDK_INT);

            // Set some values that we always have, for now.
            if (about.equals("Kindle Fire"))
            {
                // These values apply only when the model name is exactly this string; any other
                // model falls to the default branch.
                headerHeight = 40; // 40dp for tablet.
                footerHeight = 60; // 60dp for tablet.
                fullScreenFooterHeight = 20; // 20dp for tablet.
                fullScreenFooterFade = 10; // 10dp for tablets.
                customMenuDelay = 10; // 10ms min delay on Kindle Fire.
                deviceAttributes = EnumSet.of(DeviceSpecificAttributes.CUSTOM_MENU_REQUIRES_DELAY);
            }
            else if (about.equals("LogicPD Zoom2") ||  // Logic version of TI OMAP 3.
                     about.equals("NookColor") ||  // NookColor.
                     about.equals("BNTV250"))  // Another NookColor.
            {
                // We don't support Phones on these platforms, most likely, so initialize both sets.

                headerHeight = 0; // No custom style header.
                footerHeight = 40; // Much bigger for OMAP3
                fullScreenFooterHeight = 0; // We don't support full screen mode on these platforms.
                fullScreenFooterFade = 0;
                customMenuDelay = 0;
                deviceAttributes = EnumSet.noneOf(DeviceSpecificAttributes.class);
            }
            else
            {
                headerHeight = 30; // 30dp for phones.
                footerHeight = 0; // Bypass the header, we'll handle it in the main screen.
                fullScreenFooterFade = 0;
                // Zero is only the starting value; nothing in this class sets it later.
                fullScreenFooterHeight = 0; // Start it off, we'll set it correctly immediately.
                customMenuDelay = 0;
                deviceAttributes = EnumSet.of(DeviceSpecificAttributes.FULL_SCREEN_SUPPORTS_BACK_ACTION);
            }
        }

        /**
         * Created lazily, so the Handler binds to the looper of the first thread that needs a
         * delayed menu action.
         */
        public Handler getHandler()
        {
            if (m_handler == null)
            {
                m_handler = new Handler();
            }
            return m_handler;
        }
    }

    /**
     * Set decoration elements, based on device.
     */
    public static void setDecorationOffsets(View header, View footer, View fullScreenFooter)
    {
        // set header and footer heights.
        if (header != null)
            setHeightParam(header, s_deviceInfo.headerHeight);

        if (footer != null)
            setHeightParam(footer, s_deviceInfo.footerHeight);

        if (fullScreenFooter != null)
            setHeightParam(fullScreenFooter, s_deviceInfo.fullScreenFooterHeight);
    }

    public static boolean isAmazonDevice()
    {
        return Build.MANUFACTURER.equals("Amazon");
    }

    public static int getHeaderHeight()
    {
        return s_deviceInfo.headerHeight;
    }

    public static int getFooterHeight()
    {
        return s_deviceInfo.footerHeight;
    }

    public static int getFullScreenFooterFade()
    {
        return s_deviceInfo.fullScreenFooterFade;
    }

    public static int getFullScreenFooterHeight()
    {
        return s_deviceInfo.fullScreenFooterHeight;
    }

    /**
     * Because the Kindle Fire now has a custom menu button, we should check whether
     * we must delay handling it in the event of a long press (as the Xoom, for example, does
     * NOT need these).  This method returns true if the event was processed, and false if the
     * caller should do something with it.
     */
    public static boolean menuKeyDownDelayHandler(int keyCode, KeyEvent event, Runnable callAfterDelay)
    {
        if (keyCode != KeyEvent.KEYCODE_MENU)
        {
            return false;
        }
        // Only the first key-down is handled; auto-repeats return false so the caller decides what
        // to do.
        if (event.getRepeatCount() == 0)
        {
            if (!s_deviceInfo.deviceAttributes.contains(DeviceSpecificAttributes.CUSTOM_MENU_REQUIRES_DELAY))
            {
                callAfterDelay.run();
            }
            else
            {
                // On devices that need it, the action is posted after customMenuDelay ms (10 on
                // the Kindle Fire) instead of being run inline.
                s_deviceInfo.getHandler().postDelayed(callAfterDelay, s_deviceInfo.customMenuDelay);
            }
            return true;
        }
        return false;
    }
    
    /**
     * Requires the view to already have layout params, or this fails on null.
     */
    private static void setHeightParam(View chrome, int heightInDips)
    {
        ViewGroup.LayoutParams params = chrome.getLayoutParams();
        params.height = LengthUtility.scaleDipToPx(heightInDips);
        chrome.setLayoutParams(params);
    }
}
