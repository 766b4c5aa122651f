/*
 * Scales views to a design area derived from the screen size, so layouts keep their proportions
 * across devices. The constructor measures the display and writes the static screenWidth,
 * screenHeight, dWidth and dHeight; every layout method then turns its arguments into pixels as
 * dWidth or dHeight times the factor Percentage returns, with -1 and -2 passed through as
 * FILL_PARENT and WRAP_CONTENT. A CommonLayout must be constructed before these methods or the
 * static fields are used, and each construction overwrites the values for all instances.
 */
package com.qualelio.common;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

/**
 * 根据手机分辨率-获取并计算布局的排版
 */
public class CommonLayout {

    private float scale;
    
    /** 手机屏幕宽度或高度，像素  */
    public static int screenWidth = 0;
    public static int screenHeight= 0;
    
    /** 根据使用比例，获取到的能用来进行排版的宽度和高度  */
    public static int dWidth  = 0;
    public static int dHeight = 0;
    
    /**
     * The context must be an Activity, since the metrics come from its WindowManager; any other
     * Context fails the cast.
     */
    public CommonLayout(Context context){
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
    
        scale = context.getResources().getDisplayMetrics().density;        
        
        screenWidth  = dm.widthPixels;
        screenHeight = dm.heightPixels;
        
        //屏幕高度不小于600时使用75%的高度，否则使用全部高度
        if(screenHeight>=600){
            // An 800-pixel-high screen gives dHeight 600 and dWidth 600 / 0.632 ≈ 949; a 480-pixel
            // screen keeps all 480 and gets dWidth 759.
            dHeight = (int) (0.75*(float)dm.heightPixels);
        }else{
            dHeight = (int) ((float)dm.heightPixels);
        }
        
        //认为0.632是占宽比
        dWidth  = (int) ((float) dHeight/0.632);
    }
    
    /**
     * 用于设置控件位置的排版设置,注意 -1表示FILL_PARENT,-2表示WRAP_CONTENT
     *
     */
    public void commonLayout(View view,float vWidth,float vHeight,float mLeft,float mTop,float mRight,float mBottom,int layoutRuleA,int layoutRuleB,int layoutRuleC,int cid){
        int width  = 0;
        int height = 0;
        
        if(vWidth==-1){
            width = LayoutParams.FILL_PARENT;
        }else if(vWidth==-2){
            width = LayoutParams.WRAP_CONTENT;
        }else{
            // A factor of 0.5 from Percentage.getWidthPercent with dWidth 949 gives (int) 474.5 =
            // 474.
            width  = (int) ((float) dWidth*Percentage.getWidthPercent(vWidth));
        }
        
        if(vHeight==-1){
            height = LayoutParams.FILL_PARENT;
        }else if(vHeight==-2){
            height = LayoutParams.WRAP_CONTENT;
        }else{
            height = (int) ((float) dHeight*Percentage.getHeightPercent(vHeight));
        }
        
        LayoutParams rLayoutParams = new LayoutParams(width,height);
        rLayoutParams.setMargins((int) ((float) dWidth*Percentage.getWidthPercent(mLeft)) ,
                (int) ((float) dHeight*Percentage.getHeightPercent(mTop)) , 
                (int) ((float) dWidth*Percentage.getWidthPercent(mRight)) , 
                (int) ((float) dHeight*Percentage.getHeightPercent(mBottom))
                );
        // Each rule slot has its own skip value, -1 for A, -2 for B and -3 for C; rule C is
        // anchored to the view with id cid.
        if(layoutRuleA!=-1){
         rLayoutParams.addRule(layoutRuleA);
        }
        if(layoutRuleB!=-2){
            rLayoutParams.addRule(layoutRuleB);
        }
        if(layoutRuleC!=-3){
            rLayoutParams.addRule(layoutRuleC, cid);
        }
        view.setLayoutParams(rLayoutParams);
        
    }
    
    /**
     * 用于设置控件位置的排版设置，用于图片控件，注意 -1表示FILL_PARENT,-2表示WRAP_CONTENT
     * 用于图片控件，采取等比例缩放的方式(根据宽或高设定的方式计算比例)
     */
    public void commonImageLayout(View view,float vWidth,float vHeight,float mLeft,float mTop,float mRight,float mBottom,int layoutRuleA,int layoutRuleB,int layoutRuleC,int cid){
        int width  = 0;
        int height = 0;
        
        if(vWidth==-1){
            width = LayoutParams.FILL_PARENT;
        }else if(vWidth==-2){
            width = LayoutParams.WRAP_CONTENT;
        }else{
            width  = (int) ((float) dWidth*Percentage.getWidthPercent(vWidth));
        }
        
        // When vWidth is a size, the height follows the computed width to keep the image's aspect:
        // vWidth 200 and vHeight 100 with a width of 300 pixels give 300 * 100 / 200 = 150. Only
        // when the width is FILL_PARENT or WRAP_CONTENT does vHeight go through Percentage.
        if(vHeight==-1){
            height = LayoutParams.FILL_PARENT;
        }else if(vHeight==-2){
            height = LayoutParams.WRAP_CONTENT;
        }else if(width==LayoutParams.FILL_PARENT || width==LayoutParams.WRAP_CONTENT){
          //若宽度使用了WRAP_CONTENT或者FILL_PARENT，则依照百分比完成纵向排版
            height = (int) ((float) dHeight*Percentage.getHeightPercent(vHeight));
        }else{
            //这里为等比例填充计算
            height  = (int) ((float) width*vHeight/vWidth);
        }
        
        LayoutParams rLayoutParams = new LayoutParams(width,height);
        rLayoutParams.setMargins((int) ((float) dWidth*Percentage.getWidthPercent(mLeft)) ,
                (int) ((float) dHeight*Percentage.getHeightPercent(mTop)) , 
                (int) ((float) dWidth*Percentage.getWidthPercent(mRight)) , 
                (int) ((float) dHeight*Percentage.getHeightPercent(mBottom))
                );
        if(layoutRuleA!=-1){
         rLayoutParams.addRule(layoutRuleA);
        }
        if(layoutRuleB!=-2){
            rLayoutParams.addRule(layoutRuleB);
        }
        if(layoutRuleC!=-3){
            rLayoutParams.addRule(layoutRuleC, cid);
        }
        view.setLayoutParams(rLayoutParams);
        
    }
    
    /**
     * 用于设置控件位置的排版设置,用于线形排放的排版设置,注意 -1表示FILL_PARENT,-2表示WRAP_CONTENT
     * 只设置左边距和上边距
     *
     */
    public void linearLayout(View view,float vWidth,float vHeight,float mLeft,float mTop){
        int width  = 0;
        int height = 0;
        
        if(vWidth==-1){
            width = LayoutParams.FILL_PARENT;
        }else if(vWidth==-2){
            width = LayoutParams.WRAP_CONTENT;
        }else{
            width  = (int) ((float) dWidth*Percentage.getWidthPercent(vWidth));
        }
        
        if(vHeight==-1){
            height = LayoutParams.FILL_PARENT;
        }else if(vHeight==-2){
            height = LayoutParams.WRAP_CONTENT;
        }else{
            height = (int) ((float) dHeight*Percentage.getHeightPercent(vHeight));
        }
        
        // Builds LinearLayout params, meant for a child of a LinearLayout; right and bottom
        // margins are always 0.
        LinearLayout.LayoutParams lLayoutParams = new LinearLayout.LayoutParams(width,height);
        lLayoutParams.setMargins(
                (int) ((float) dWidth*Percentage.getWidthPercent(mLeft)) ,
                (int) ((float) dHeight*Percentage.getHeightPercent(mTop)) , 
                0,0
                );
        
        view.setLayoutParams(lLayoutParams);
        
    }
    
    /**
     * 用于设置控件位置的排版设置,用于控件内的值排版
     *
     */
    public void paddingLayout(View view,float mLeft,float mTop,float mRight,float mBottom){
        // Applies the same width and height scaling to the view's inner padding instead of its
        // margins.
        view.setPadding((int) ((float) dWidth*Percentage.getWidthPercent(mLeft)) ,
                (int) ((float) dHeight*Percentage.getHeightPercent(mTop)) , 
                (int) ((float) dWidth*Percentage.getWidthPercent(mRight)) , 
                (int) ((float) dHeight*Percentage.getHeightPercent(mBottom))
                );
    }
    
    /**
     *  按1024宽度换算排版宽度下的字体像素大小
     * @param textView 控件名
     * @param wdp 在1024宽度下的字体大小
     *
     */
    public void setFontSize(TextView textView,int wdp){
        // Sizes text in pixels relative to a 1024-wide design: with dWidth 949, wdp 32 gives 949 *
        // 32 / 1024 ≈ 29.7 px.
        float textSize = (float)dWidth*wdp/1024;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }
    
    /**
     *  按父容器宽度换算字体像素大小
     * @param textView 控件名
     * @param wdp 字体大小
     * @param wContainer 父容器宽
     * @param xContainer 父容器上，用于排版的子容器宽比例，例如填满父容器则为 1.0）
     *
     */
    public static void setFontSize(TextView textView,int wdp,int wContainer,float xContainer){
        // Independent of the design area: wdp 20 with xContainer 1.0 and wContainer 2 gives 10 px.
        float textSize = (float)wdp*xContainer/wContainer;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }
    
    public int dip2px(float dpValue) {  
            // Adding 0.5 before the int cast rounds to nearest for positive values: 13 dp at
            // density 1.5 is 19.5 + 0.5 = 20 px.
            return (int) (dpValue * scale + 0.5f);  
    } 

    public int px2dip(float pxValue) {  
            // Inverse of dip2px with the same rounding: 25 px at density 1.5 gives 16.67 + 0.5,
            // truncated to 17 dp.
            return (int) (pxValue / scale + 0.5f);  
    }
}
