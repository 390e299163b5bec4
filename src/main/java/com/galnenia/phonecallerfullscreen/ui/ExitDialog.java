/*
 * Builds a confirmation dialog whose texts, button listeners, theme index and animation flag are
 * set through chained setters. They must be set before the dialog is first shown, because onCreate
 * reads them once when it builds the views. onCreate inflates R.layout.layout_exit_dialog and
 * sizes the window to 97% of the screen width. It also draws a colored downward triangle under the
 * top area, rounds the top and bottom backgrounds and loads a banner ad into the main container.
 * When animation is on, dismiss plays the out animation and a listener closes the dialog when it
 * ends; otherwise the dialog closes at once.
 */
package com.galnenia.phonecallerfullscreen.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnenia.phonecallerfullscreen.R;
import com.galnenia.phonecallerfullscreen.ads.AdLoader;

public class ExitDialog extends Dialog {
    private TextView titleView;
    private TextView messageView;
    private Button positiveButton;
    private Button negativeButton;

    /**
     * Held until initViews copies them into the views; changing them after the dialog is first
     * created does not update what is shown.
     */
    private CharSequence titleText;
    private CharSequence contentText;
    private CharSequence positiveText;
    private CharSequence negativeText;

    private PositiveListener positiveListener;
    private NegativeListener negativeListener;

    /**
     * Passed to getIconRes and getColorRes.
     */
    private int themeIndex;

    /**
     * Defaults to false, in which case show and dismiss happen without animations.
     */
    private boolean animated;

    private View contentView;
    private AnimationSet showAnimation;
    private AnimationSet dismissAnimation;

    FrameLayout mainContainer;
    Context context;
    private static final Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

    /**
     * Both constructors use the R.style.color_dialog style, whatever themeResId is given.
     */
    public ExitDialog(Context context) {
        this(context, 0);
        this.context = context;
    }

    public ExitDialog(Context context, int themeResId) {
        super(context, R.style.color_dialog);
        // The in and out animation sets are created once here and reused on every show and
        // dismiss.
        initAnimations();
        this.context = context;
    }

    private void initAnimations() {
        showAnimation = AnimationFactory.createInAnimation(getContext());
        dismissAnimation = AnimationFactory.createOutAnimation(getContext());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        bindClickListeners();
    }

    private void initViews() {
        View popupView = View.inflate(getContext(), R.layout.layout_exit_dialog, null);
        setContentView(popupView);
        configureWindow();

        // The window's content frame is the view the show and dismiss animations run on, so the
        // whole popup moves together.
        contentView = getWindow().getDecorView().findViewById(android.R.id.content);
        titleView = (TextView) popupView.findViewById(R.id.tvTitle);
        messageView = (TextView) popupView.findViewById(R.id.tvContent);
        positiveButton = (Button) popupView.findViewById(R.id.btnPositive);
        negativeButton = (Button) popupView.findViewById(R.id.btnNegative);
        mainContainer = (FrameLayout) popupView.findViewById(R.id.MainContainer);
        View buttonGroup = findViewById(R.id.llBtnGroup);

        ImageView iconView = (ImageView) popupView.findViewById(R.id.logoIv);
        iconView.setBackgroundResource(getIconRes( themeIndex ));

        LinearLayout topLayout = (LinearLayout) popupView.findViewById(R.id.topLayout);
        ImageView imageView = new ImageView(getContext());

        // The strip is full width and 10 dp tall, and it is inserted at index 1 of topLayout,
        // directly after its first child.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dp2px(getContext(), 10));
        imageView.setLayoutParams(params);

        // The bitmap is 90% of the screen width and 9 dp tall; a 1080 px wide screen gives a 972
        // px wide bitmap. A zero size gives null, and the image view stays empty.
        Bitmap bitmap = createTriangleBitmap((int) ((DisplayUtil.getScreenSize(getContext()).x) * 0.9), DisplayUtil.dp2px(getContext(), 9));
        imageView.setImageBitmap(bitmap);
        topLayout.addView(imageView, 1);

        setRoundBottomBackground(buttonGroup);

        // Radii come in x and y pairs per corner, starting top-left and going clockwise, so the
        // first four values round the two top corners and the bottom stays square.
        int roundRadius = DisplayUtil.dp2px(getContext(), 6);  // 6dp 圆角半径
        float[] innerR = new float[] { roundRadius, roundRadius, roundRadius, roundRadius, 0, 0, 0, 0 };
        RoundRectShape shape = new RoundRectShape(innerR, null, null);
        ShapeDrawable shapeDrawable = new ShapeDrawable(shape);
        shapeDrawable.getPaint().setStyle(Paint.Style.FILL);
        shapeDrawable.getPaint().setColor(getContext().getResources().getColor(getColorRes( themeIndex )));
        FrameLayout topFrame = (FrameLayout) findViewById(R.id.llTop);
        topFrame.setBackgroundDrawable(shapeDrawable);

        titleView.setText(titleText);
        messageView.setText(contentText);
        positiveButton.setText(positiveText);
        negativeButton.setText(negativeText);

        AdLoader.loadBanner(context, mainContainer);
    }

    private void configureWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Width in pixels is 97% of the screen width, truncated; 1080 px gives 1047.
        params.width = (int) (DisplayUtil.getScreenSize(getContext()).x * 0.97);
        getWindow().setAttributes(params);
    }

    @Override
    protected void onStart() {
        super.onStart();
        startShowAnimation(animated);
    }

    @Override
    public void dismiss() {
        // With animation on, the dialog stays open until the out animation ends and its listener
        // calls dismissDialog.
        dismissWithAnimation(animated);
    }

    private void startShowAnimation(boolean animate) {
        if (animate) {
            contentView.startAnimation(showAnimation);
        }
    }

    private void dismissWithAnimation(boolean animate) {
        if (animate) {
            contentView.startAnimation(dismissAnimation);
        } else {
            super.dismiss();
        }
    }

    private void setupAnimationListener() {
        dismissAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The real dismiss is posted to the content view's queue, so it runs after this
                // callback has returned.
                contentView.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Must run after initViews, which creates the buttons. A click with no listener set does
     * nothing, and the buttons never dismiss the dialog on their own.
     */
    private void bindClickListeners() {

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (positiveListener != null) {
                    positiveListener.onClick(ExitDialog.this);
                }
            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (negativeListener != null) {
                    negativeListener.onClick(ExitDialog.this);
                }
            }
        });

        // Without this listener, an animated dismiss would play the out animation but never close
        // the dialog.
        setupAnimationListener();
    }

    /**
     * Calls Dialog.dismiss directly, going around the overridden dismiss, which would start the
     * out animation again.
     */
    private void dismissDialog() {
        super.dismiss();
    }

    /**
     * A width or height of zero or less returns null, since Bitmap.createBitmap rejects such
     * sizes.
     */
    private Bitmap createTriangleBitmap(int width, int height) {
        if (width > 0 && height > 0) {
            return drawTriangle(width, height, getContext().getResources().getColor(getColorRes( themeIndex )));
        } else {
            return null;
        }
    }

    /**
     * Fills a triangle whose base spans the top edge and whose apex sits at the bottom centre;
     * integer halving puts the apex at x 486 for a 972 px width.
     */
    private Bitmap drawTriangle(int newWidth, int newHeight, int color) {
        Bitmap target = Bitmap.createBitmap(newWidth, newHeight, bitmapConfig);
        Canvas canvas = new Canvas(target);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        Path path = new Path();
        path.moveTo(0, 0);
        path.lineTo(newWidth, 0);
        path.lineTo(newWidth / 2, newHeight);
        path.close();
        canvas.drawPath(path, paint);
        return target;
    }


    private void setRoundBottomBackground(View view) {
        int roundRadius = DisplayUtil.dp2px(getContext(), 6);  // 6dp 圆角半径
        // Mirror of the top shape: the last four values round the bottom-right and bottom-left
        // corners of the white button area.
        float[] innerR = new float[] { 0, 0, 0, 0, roundRadius, roundRadius, roundRadius, roundRadius };
        RoundRectShape shape = new RoundRectShape(innerR, null, null);
        ShapeDrawable shapeDrawable = new ShapeDrawable(shape);
        shapeDrawable.getPaint().setColor(Color.WHITE);
        shapeDrawable.getPaint().setStyle(Paint.Style.FILL);
        view.setBackgroundDrawable(shapeDrawable);
    }

    /**
     * Each setter returns this so calls can be chained before show.
     */
    public ExitDialog setAnimated(boolean animated) {
        this.animated = animated;
        return this;
    }

    public ExitDialog setTitleText(CharSequence title) {
        this.titleText = title;
        return this;
    }

    public ExitDialog setContentText(CharSequence content) {
        this.contentText = content;
        return this;
    }

    public ExitDialog setTheme(int index) {
        this.themeIndex = index;
        return this;
    }

    /**
     * Sets the label and the listener together; setPositiveListener alone changes only the
     * listener.
     */
    public ExitDialog setPositiveButton(CharSequence positiveText, PositiveListener listener) {
        this.positiveText = positiveText;
        return setPositiveListener(listener);
    }

    public ExitDialog setPositiveListener(PositiveListener listener) {
        this.positiveListener = listener;
        return this;
    }

    public ExitDialog setNegativeButton(CharSequence negativeText, NegativeListener listener) {
        this.negativeText = negativeText;
        return setNegativeListener(listener);
    }

    public ExitDialog setNegativeListener(NegativeListener listener) {
        this.negativeListener = listener;
        return this;
    }

    /**
     * Every branch returns R.drawable.ic_launcher, so the index has no effect on the icon.
     */
    private int getIconRes( int index ) {
        int iconResId;
        if( index == 0 ){
            iconResId = R.drawable.ic_launcher;
        } else if( index == 0 ){
            iconResId = R.drawable.ic_launcher;
        } else if( 1 == index ){
            iconResId = R.drawable.ic_launcher;
        } else if( 2 == index ){
            iconResId = R.drawable.ic_launcher;
        } else if( 3 == index ){
            iconResId = R.drawable.ic_launcher;
        } else if( 4 == index ){
            iconResId = R.drawable.ic_launcher;
        } else {
            iconResId = R.drawable.ic_launcher;
        }
        return iconResId;
    }

    /**
     * Every branch returns R.color.white, so the top area and the triangle are white for any
     * index.
     */
    private int getColorRes( int index ) {
        int color;
        if( index == 0 ){
            color = R.color.white;
        } else if( index == 0 ){
            color = R.color.white;
        } else if( 1 == index ){
            color = R.color.white;
        } else if( 2 == index ){
            color = R.color.white;
        } else if( 3 == index ){
            color = R.color.white;
        } else if( 4 == index ){
            color = R.color.white;
        } else {
            color = R.color.white;
        }
        return color;
    }

    /**
     * Receives the dialog itself, so a listener can dismiss it or read its state.
     */
    public interface PositiveListener {
        void onClick(ExitDialog dialog);
    }

    public interface NegativeListener {
        void onClick(ExitDialog dialog);
    }
}
