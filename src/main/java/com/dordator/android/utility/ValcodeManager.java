/*
 * Generates a random verification code and draws it as a bitmap into an ImageView. build() returns
 * one shared instance, so settings made through the chainable setters persist for every later
 * caller. into() creates the code, sets its expiry and renders it, in that order. getCode() and
 * getExpireTimeLong() return the most recent code and its deadline, and both are overwritten by
 * each into() call.
 */
package com.dordator.android.utility;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageView;

import java.security.SecureRandom;

/**
 * 登录图形验证码。build() 取同一实例，配置后 into() 生成新验证码并画到 ImageView，
 * 生成后 EXPIRE_MILLIS 内有效；登录时用 getCode()/getExpireTimeLong() 校验。
 */
public class ValcodeManager {

    public enum TYPE {
        NUMBER, LETTER, CHARS
    }

    /** 验证码有效期：60秒 */
    public static final long EXPIRE_MILLIS = 60 * 1000;

    private static final String NUMBERS = "0123456789";
    private static final String LETTERS = "abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ";

    /**
     * Created lazily by the synchronized build(), so all callers share one configuration and one
     * current code.
     */
    private static ValcodeManager instance;

    private final SecureRandom random = new SecureRandom();

    private int backColor = 0xdfdfdf;
    private int codeLength = 4;
    private int fontSize = 40;
    private int lineNumber = 2;
    private int width = 200, height = 80;
    private int baseLeft = 10, rangeLeft = 30, baseTop = 40, rangeTop = 20;
    private TYPE type = TYPE.NUMBER;

    private String code = "";
    private long expireTime;

    private ValcodeManager() {
    }

    public static synchronized ValcodeManager build() {
        if (instance == null) {
            instance = new ValcodeManager();
        }
        return instance;
    }

    /** 背景色，RGB（不含透明度） */
    public ValcodeManager backColor(int rgb) {
        this.backColor = rgb;
        return this;
    }

    public ValcodeManager codeLength(int codeLength) {
        this.codeLength = codeLength;
        return this;
    }

    public ValcodeManager fontSize(int fontSize) {
        this.fontSize = fontSize;
        return this;
    }

    /** 干扰线条数 */
    public ValcodeManager lineNumber(int lineNumber) {
        this.lineNumber = lineNumber;
        return this;
    }

    public ValcodeManager size(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    /**
     * 每个字符左边距 baseLeft + [0, rangeLeft)，基线 baseTop + [0, rangeTop)
     */
    public ValcodeManager padding(int baseLeft, int rangeLeft, int baseTop, int rangeTop) {
        this.baseLeft = baseLeft;
        this.rangeLeft = rangeLeft;
        this.baseTop = baseTop;
        this.rangeTop = rangeTop;
        return this;
    }

    public ValcodeManager type(TYPE type) {
        this.type = type;
        return this;
    }

    /**
     * 生成新验证码并显示
     */
    public void into(ImageView imageView) {
        // The code must be set before createBitmap(), which draws whatever code holds; the
        // deadline is the current time plus 60000 ms.
        code = createCode();
        expireTime = System.currentTimeMillis() + EXPIRE_MILLIS;
        imageView.setImageBitmap(createBitmap());
    }

    public String getCode() {
        return code;
    }

    public long getExpireTimeLong() {
        return expireTime;
    }

    private String createCode() {
        String chars;
        // LETTERS leaves out i, l and o in both cases, giving 46 letters; CHARS draws from digits
        // and letters together, 56 symbols in all.
        if (type == TYPE.NUMBER) {
            chars = NUMBERS;
        } else if (type == TYPE.LETTER) {
            chars = LETTERS;
        } else {
            chars = NUMBERS + LETTERS;
        }
        StringBuilder sb = new StringBuilder();
        // A codeLength of zero or less gives an empty code and a bitmap with only noise lines.
        for (int i = 0; i < codeLength; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    private Bitmap createBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // ORing in 0xff000000 forces full opacity, so the RGB default 0xdfdfdf paints as
        // 0xffdfdfdf.
        canvas.drawColor(0xff000000 | backColor);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(fontSize);
        int left = 0;
        for (int i = 0; i < code.length(); i++) {
            paint.setColor(randomColor());
            paint.setFakeBoldText(random.nextBoolean());
            // 逐个右移，最后一个字符不超出右边
            left = Math.min(left + baseLeft + random.nextInt(Math.max(1, rangeLeft)), width - fontSize);
            // The baseline is baseTop plus [0, rangeTop), so with defaults it falls at 40..59
            // inside the 80-pixel height.
            int top = baseTop + random.nextInt(Math.max(1, rangeTop));
            canvas.drawText(String.valueOf(code.charAt(i)), left, top, paint);
        }
        paint.setStrokeWidth(2);
        for (int i = 0; i < lineNumber; i++) {
            paint.setColor(randomColor());
            // Noise lines join two random points inside the bitmap and are drawn after the
            // characters, so they cross over them.
            canvas.drawLine(random.nextInt(width), random.nextInt(height),
                    random.nextInt(width), random.nextInt(height), paint);
        }
        return bitmap;
    }

    private int randomColor() {
        // Each channel stays below 160, well under the 223 per channel of the default background.
        return Color.rgb(random.nextInt(160), random.nextInt(160), random.nextInt(160));
    }
}
