/*
 * Helpers that normalise phone numbers to international form using the country code stored in
 * SharePreManager, convert, crop and blur bitmaps, and turn timestamps into day labels or clock
 * times. codeCountry is the one shared field, and getMyNumber refreshes it as a side effect. The
 * date helpers format in the device's default time zone, so day boundaries follow local time.
 */
package com.zalrarex.foriphone8.utils;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.zalrarex.foriphone8.R;
import com.zalrarex.foriphone8.manager.SharePreManager;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;

public class HelpUtils {

    /**
     * Set here only by getMyNumber, each time it reads a non-empty line number.
     */
    public static String codeCountry;

    /* chuyển từ bitmap */
    public static byte[] bitmapToByte(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 has no effect and the bytes decode back through
        // byteToBitmap.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    /**
     * Lấy ID hình ảnh trong drawable thông qua tên hình ảnh
     */
    public static int getImageId(String nameImage, Context context) {
        final String pkgName = context.getPackageName();
        // Returns 0 when this package has no drawable with that name.
        return context.getResources().getIdentifier(nameImage, "drawable", pkgName);
    }
    /* lay so di dong cua mình  */

    public static String getMyNumber(Context context) {
        TelephonyManager telephoneManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String myNumber = telephoneManager.getLine1Number();
        // A null or empty line number is returned unchanged, and codeCountry is then left as it
        // was.
        if (myNumber == null || myNumber.equals(""))
            return myNumber;
        else {
            codeCountry = SharePreManager.getInstance(context).getCountryCode();
            // A leading 0 becomes "+" + code; a leading "+" is kept as it is; otherwise the code
            // is prepended without a "+".
            if (myNumber.substring(0, 1).equals("0")) {
                myNumber = myNumber.replaceFirst("0", "+" + codeCountry);
            } else if (!myNumber.startsWith("+")) {
                myNumber = codeCountry + myNumber;
            }
            return myNumber;
        }

    }

    public static String convertNumberToNothing(String number, Context context) {
        String regexStr = "^[+]?[0-9]{10,13}$";
        number = number.replace(" ", "");
        // Only 10 to 13 digits with an optional leading "+" are rewritten, after spaces are
        // removed; any other input comes back with only its spaces removed.
        if (number.matches(regexStr)) {
            if (number.substring(0, 1).equals("0")) {
                number = number.replaceFirst("0", "+" + SharePreManager.getInstance(context).getCountryCode());
            } else if (TextUtils.isDigitsOnly(number.substring(0, 1))) {
                number = "+" + SharePreManager.getInstance(context).getCountryCode() + number;
            }
        }
        return number;

    }

    public static boolean isValidMobileNumber(String phone) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

        Phonenumber.PhoneNumber phoneNumber = null;

        try {
            // Numbers without "+" are read as Swiss because "CH" is the default region; input that
            // cannot be parsed returns false.
            phoneNumber = phoneUtil.parse(phone, "CH");
        } catch (NumberParseException e) {
            return false;
        }

        return phoneUtil.isValidNumber(phoneNumber);
    }

    public static Bitmap getBitmapToPopup(Context mContext, Bitmap bitmap, int top) {
        int screenHeight = mContext.getResources().getDisplayMetrics().heightPixels;
        int start = (int) mContext.getResources().getDimension(R.dimen.margin_popup);
        // Trims margin_popup pixels from each side and takes rows from top down. The height scales
        // height_popup by the bitmap-to-screen ratio: a 1080-row bitmap, a 1920-pixel screen and a
        // 480-pixel popup give 270 rows. Top plus that height must fit in the bitmap, or
        // createBitmap throws.
        return Bitmap.createBitmap(bitmap, start, top,
                bitmap.getWidth() - start * 2,
                (int) (bitmap.getHeight()
                        * mContext.getResources().getDimension(R.dimen.height_popup) / screenHeight));
    }

    /* lấy ảnh mờ của wallpaper  */

    public static Bitmap getWallpaperBlur(Context context) {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
        Drawable wallpaperDrawable = wallpaperManager.getDrawable();
        // The wallpaper drawable must be a BitmapDrawable for this cast; its bitmap is passed on
        // with a blur radius of 25.
        return SoundAndImageUtils.blurImage(context, ((BitmapDrawable) wallpaperDrawable).getBitmap(), 25f);
    }

    public static void showDialogNumberExist(Context context) {
        new AlertDialog.Builder(context).setMessage(context.getString(R.string.number_exist))
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /* lay country code  */
    public static String getCountryZipCode(Context context) {
        String countryIso = "";
        String dialCode = "";
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM's ISO country is uppercased to match the second field of each "dial,ISO" entry
        // in CountryCodes; with no match the empty string is returned.
        countryIso = manager.getSimCountryIso().toUpperCase();
        String[] countryCodes = context.getResources().getStringArray(R.array.CountryCodes);
        for (int i = 0; i < countryCodes.length; i++) {
            String[] parts = countryCodes[i].split(",");
            if (parts[1].trim().equals(countryIso.trim())) {
                dialCode = parts[0];
                break;
            }
        }
        return dialCode;
    }

    public static Bitmap byteToBitmap(byte[] b) {
        // Returns null when the bytes cannot be decoded as an image.
        return BitmapFactory.decodeByteArray(b, 0, b.length);
    }

    public static String timeAgo(long date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        String dateSms = dateFormat.format(date);
        String dateNow = dateFormat.format(System.currentTimeMillis());
        // same month and year: compare the day part only
        if (dateNow.substring(2).equals(dateSms.substring(2))) {
            // Day 15 now against day 14 gives a gap of 1, so "Yesterday"; any other gap, including
            // a later day, keeps the dd/MM/yyyy string.
            int dayGap = Integer.parseInt(dateNow.substring(0, 2)) - Integer.parseInt(dateSms.substring(0, 2));
            switch (dayGap) {
                case 1:
                    dateSms = "Yesterday";
                    break;
                case 0:
                    dateSms = "Today";
                    break;

            }
        }
        return dateSms;
    }

    public static String longToHour(long time) {
        // "hh" is the 12-hour clock and there is no AM/PM marker, so a morning time and the same
        // evening time format alike.
        SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm");
        return dateFormat.format(time);
    }

    public static boolean isDifferentDay(long date1, long date2) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        // Two times a minute apart across local midnight count as different days.
        return !dateFormat.format(date1).equals(dateFormat.format(date2));
    }
}
