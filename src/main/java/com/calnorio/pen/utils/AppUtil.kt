package com.calnorio.pen.utils

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Point
import android.util.Log

class AppUtil {

    companion object {
        /**
         * 获取本地软件版本名称
         * [ctx]上下文
         */
        fun getLocalVersionName(ctx: Context): String {
            // Returns "" when the package lookup throws NameNotFoundException.
            var localVersion = ""
            try {
                val packageInfo = ctx.applicationContext
                    .packageManager
                    .getPackageInfo(ctx.packageName, 0)
                localVersion = packageInfo.versionName
                Log.d("TAG", "当前版本名称：$localVersion")
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }

            return localVersion
        }


        /**
         * 标准平滑贝塞尔曲线
         *
         * @param lastPoint   上一个点
         * @param currentPoint 终点
         * @param smooth    弯曲程度,0为折线
         * @return String
         */
        fun svgPathCurv(lastPoint: Point, currentPoint: Point, smooth: Int = 0): String {

            // Builds an SVG path "M x0 y0 Q cx cy x1 y1 ". For example, (0,0) to (10,20) with
            // smooth 1 gives "M0 0 Q35 5 10 20 ".
            var start = "M" + lastPoint.x + " " + lastPoint.y + " "

            var control: String//控制点
            var end = ""//结束点

            var controlX: Int //控制点x
            var controlY: Int //控制点y

            //求斜率 分母不能为0
            if (currentPoint.y - lastPoint.y == 0) return ""

            //f(x) = -temp*x + b
            // 在对应x0,y0情况下可求得f(x)
            val temp =
                -((currentPoint.x - lastPoint.x).toDouble() / (currentPoint.y - lastPoint.y)) // f(x)斜率

            // When |temp| < 2, the control point shifts smooth*30 along x from the midpoint.
            // Otherwise it shifts along y.
            if (temp < 2 && temp > -2) {
                controlX = (lastPoint.x + currentPoint.x) / 2 + smooth * 30

                // Negative control coordinates are mirrored to positive.
                if (controlX < 0) controlX = -controlX

                controlY = (temp * (controlX - (lastPoint.x + currentPoint.x) / 2) +
                        (lastPoint.y + currentPoint.y) / 2).toInt() // f(controlX)

                if (controlY < 0) controlY = -controlY
            } else { //斜率接近某条直线时
                controlY = (lastPoint.y + currentPoint.y) / 2 + smooth * 30
                //要按需修改符号
                if (controlY < 0) controlY = -controlY

                // x = y / -temp + b
                controlX = ((controlY - (lastPoint.y + currentPoint.y) / 2) / temp +
                        (lastPoint.x + currentPoint.x) / 2).toInt()

                if (controlX < 0) controlX = -controlX
            }

            control = "Q" + controlX + " " + controlY + " "
            end = currentPoint.x.toString() + " " + currentPoint.y + " "

            return start + control + end
        }



    }
}
