/*
 * Static helpers for pinch and rotate gestures that turn two touch points into a distance, an
 * angle and step-by-step changes. The scale and angle state is static and shared, so countScale
 * and countAngle add up across calls until the setters reset them.
 */
package com.garrilor.goform.widget.gallery;

public class GalleryComputeTool {

    /**
     * 最大缩放倍率
     */
    private static final double MAX_SCALE = 100;

    /**
     * 最小缩放倍率
     */
    private static final double MIN_SCALE = 0;
    
    /**
     * 默认缩放比例
     */
    public static final double DEF_SCALE = 1.0;

    /** 图片当前的总缩放倍率 **/
    public static double mScale = DEF_SCALE;

    /** 总共旋转的角度 **/
    public static double mTotalAngle = 0;

    /**
     * Description:计算两指之间的距离
     */
    public static double getDistance(double x1, double y1, double x2, double y2) {
        return Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
    }


    /**
     * Description:计算两指之间的角度
     */
    public static double getAngle(double x1, double y1, double x2, double y2) {
        // Picks the quadrant from the sign of each difference and adds the magnitude of the
        // arctangent, in degrees, to that quadrant's base angle. For example, (1,0) and (0,1) give
        // 0 + 45 = 45. If either pair of coordinates is equal, no branch matches and 0 is
        // returned.
        double angle = 0;
        if (x1 > x2 && y1 < y2) {
            angle = 0 + Math.abs(Math.atan((y1 - y2) / (x1 - x2))) / Math.PI * 180;
        } else if (x1 < x2 && y1 < y2) {
            angle = 90 + Math.abs(Math.atan((x1 - x2) / (y1 - y2))) / Math.PI * 180;
        } else if (x1 < x2 && y1 > y2) {
            angle = 180 + Math.abs(Math.atan((y1 - y2) / (x1 - x2))) / Math.PI * 180;
        } else if (x1 > x2 && y1 > y2) {
            angle = 270 + Math.abs(Math.atan((x1 - x2) / (y1 - y2))) / Math.PI * 180;
        }
        return angle;
    }

    /**
     * Description:计算两指之间距离上的倍率,并做最大最小值限制
     */
    public static double countScale(double begin, double affter) {
        // Keeps the running scale within MIN_SCALE to MAX_SCALE and, at a limit, returns the
        // factor that reaches it. With mScale 80, begin 100 and after 150, the wanted 120 exceeds
        // 100, so 1.25 is returned and mScale becomes 100.
        double scale = affter / begin;
        if (mScale * scale < MIN_SCALE) {
            scale = MIN_SCALE / mScale;
            mScale = MIN_SCALE;
        } else if (mScale * scale > MAX_SCALE) {
            scale = MAX_SCALE / mScale;
            mScale = MAX_SCALE;
        } else {
            mScale *= scale;
        }
        return scale;
    }

    /**
     * Description:计算两指之间之间角度上的变化，并保存角度的变化
     */
    public static double countAngle(double begin, double affter) {
        double angle = affter - begin;
        angle %= 360;
        // The total takes the signed change before it is made positive: begin 30 and after 10 add
        // -20 to the total and return 340.
        mTotalAngle += angle;
        if (angle > 0) {
        } else {
            angle = 360 + angle;
        }
        return angle;
    }

    public static void setMScale(double mScale) {
        GalleryComputeTool.mScale = mScale;
    }

    public static void setTotalAngle(double mTotalAngle) {
        GalleryComputeTool.mTotalAngle = mTotalAngle;
    }

}
