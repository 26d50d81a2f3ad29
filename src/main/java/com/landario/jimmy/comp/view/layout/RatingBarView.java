/*
 * Lays out a horizontal row of star ImageViews whose clicks set a rating. init reads the star
 * size, star count and the filled and empty drawables from XML attributes, then builds one star
 * per count. Each star's click handler takes its 1-based position, repaints through setStar and
 * reports the score to the listener. setStar clamps the count to 0..defaultStarCount and draws
 * filled stars before it and empty ones after. The size, count and drawable setters only store
 * values; the stars already built are not rebuilt.
 */
package com.landario.jimmy.comp.view.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.landario.jimmy.R;

public class RatingBarView extends LinearLayout
{
    // 是否可點擊
    private boolean m_bIsClickable = true;

    // 星星圖片的大小
    private float m_fStarImageSize = 0;

    // 預設拿幾顆星星
    private int m_defaultStartCount = 0;

    // 目前選取的星星數
    private int m_nStarCount = 0;

    // 最多可拿幾顆星星
    private int m_nMaxCount = 5;

    // 是否要縮放動畫
    private boolean m_bIsScaleAnimOn = false;

    // 星星圖片實體
    private ImageView m_imgStar;

    // 星星被填滿時的 drawable
    private Drawable m_starFillDrawable;

    // 星星沒有被填滿時的 drawable
    private Drawable m_starEmptyDrawable;

    private OnRatingListener m_ratingListener;

    private RatingBarView m_self;

    public RatingBarView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }

    public RatingBarView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public RatingBarView(Context context, AttributeSet attrs, int defStyle, int defStyleRes)
    {
        super(context, attrs, defStyle, defStyleRes);
        init(context, attrs);
    }

    private void init(final Context context, AttributeSet attrs)
    {
        m_self = this;
        // 設定所有 view 橫向擺放
        setOrientation(HORIZONTAL);

        // 取出 XML 中定義的屬性值
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RatingBarView);
        // getDimension returns pixels, with 28 used when the attribute is absent.
        m_fStarImageSize = a.getDimension(R.styleable.RatingBarView_starImageSize, 28);
        // If the attribute is missing, the number of stars falls back to m_nMaxCount, which is 5.
        m_defaultStartCount = a.getInteger(R.styleable.RatingBarView_defaultStarCount, m_nMaxCount);
        m_starFillDrawable = a.getDrawable(R.styleable.RatingBarView_starDrawableFill);
        m_starEmptyDrawable = a.getDrawable(R.styleable.RatingBarView_starDrawableEmpty);
        a.recycle();

        // 把星星一顆一顆塞到 layout 上
        for (int i = 0; i < m_defaultStartCount; i++)
        {
            // 定義星星被點擊時，要做什麼事情
            getStarImageView(context).setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (!m_bIsClickable)
                        return;

                    // 計算使用者拿了幾顆星星
                    m_nStarCount = indexOfChild(v) + 1;
                    // Example: clicking the third star gives indexOfChild 2, so the count is 3 and
                    // stars 0 to 2 are drawn filled.
                    setStar(m_nStarCount, m_bIsScaleAnimOn);

                    // 把評分結果傳給有興趣的外面的人
                    if (m_ratingListener != null)
                        m_ratingListener.onRatingScore(m_nStarCount);
                }
            });

            // This adds m_imgStar, which getStarImageView has just set to the new star, so the two
            // calls must stay in this order.
            addView(m_imgStar);
        }
    }

    /**
     * Creates a square star sized from m_fStarImageSize rounded to pixels, stores it in m_imgStar
     * as a side effect, and shows the filled drawable, so every star starts filled until setStar
     * runs.
     */
    private ImageView getStarImageView(final Context context)
    {
        // 新的 view 實體
        m_imgStar = new ImageView(context);

        // 元件大小為正方形
        ViewGroup.LayoutParams ivPar = new ViewGroup.LayoutParams(Math.round(m_fStarImageSize), Math.round(m_fStarImageSize));
        m_imgStar.setLayoutParams(ivPar);
        // The 4 px right padding leaves a gap between neighbouring stars.
        m_imgStar.setPadding(0, 0, 4, 0);
        m_imgStar.setImageDrawable(m_starFillDrawable);

        // 限制星星圖片的最大寬高
        m_imgStar.setMaxWidth(28);
        m_imgStar.setMaxHeight(28);

        return m_imgStar;
    }

    /**
     * Returns the constant 5, which only serves as the fallback star count; the actual number of
     * stars comes from defaultStarCount.
     */
    public int getMaxStarCount()
    {
        return m_nMaxCount;
    }

    /**
     * Example: with 5 stars, setStar(7) clamps to 5 and setStar(-1) clamps to 0; the limit is
     * m_defaultStartCount, not the child count.
     */
    public void setStar(int starCount, boolean isAnimOn)
    {
        // 這個星星數不能大於可星星的總數
        if(starCount > m_defaultStartCount)
            starCount = m_defaultStartCount;
        else if(starCount < 0)
            starCount = 0;

        if(isAnimOn)
        {
            for (int i = 0; i < starCount; i++)
            {
                // The animation is started on each star up to starCount before the drawables are
                // swapped below.
                ScaleAnimation scaleAnim = new ScaleAnimation(0, 0, 1, 1);
                getChildAt(i).startAnimation(scaleAnim);
            }
        }

        // 把星星根據參數數量填滿
        for (int i = 0; i < getChildCount(); i++)
        {
            // The cast relies on every child being a star ImageView added in init.
            ImageView iv = (ImageView) getChildAt(i);
            iv.setImageDrawable((i < starCount) ? m_starFillDrawable : m_starEmptyDrawable);
        }
    }

    public void setScaleAminOn(boolean enable)
    {
        m_bIsScaleAnimOn = enable;
    }

    @Override
    public boolean isClickable()
    {
        // Reports this class's own flag, not View's clickable state.
        return m_bIsClickable;
    }

    @Override
    public void setClickable(boolean isClickable)
    {
        // Stores only the flag checked by the star click handlers; super is not called, so View's
        // own clickable state is unchanged.
        m_bIsClickable = isClickable;
    }

    public float getStarImageSize()
    {
        return m_fStarImageSize;
    }

    public void setStarImageSize(float starImgSize)
    {
        // Only init creates stars, so a new size has no effect on stars that already exist.
        m_fStarImageSize = starImgSize;
    }

    public int getDefaultStarCount()
    {
        return m_defaultStartCount;
    }

    public void setDefaultStarCount(int defaultStarCount)
    {
        // Changes the clamp limit used by setStar but not the number of stars shown.
        m_defaultStartCount = defaultStarCount;
    }

    public Drawable getStarEmptyDrawable()
    {
        return m_starEmptyDrawable;
    }

    public void setStarEmptyDrawable(Drawable drawable)
    {
        // Used from the next setStar call onward.
        m_starEmptyDrawable = drawable;
    }

    public Drawable getStarFillDrawable()
    {
        return m_starFillDrawable;
    }

    public void setStarFillDrawable(Drawable drawable)
    {
        m_starFillDrawable = drawable;
    }

    public void setOnRatingListener(OnRatingListener listener)
    {
        // The listener receives the 1-based star count after each click that is accepted.
        m_ratingListener = listener;
    }

    public interface OnRatingListener
    {
        void onRatingScore(int score);
    }
}
