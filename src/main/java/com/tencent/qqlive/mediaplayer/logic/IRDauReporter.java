/*
 * Requests a daily-active-user report from the IRDau library and records each outcome as an
 * "ir_dau" event through ReportHelper. One static callback serves every call: success reports
 * err_code 0, and failure reports -20001 with the library's message. If the library call throws,
 * the same -20001 record is built from the exception text, so the throwable never reaches the
 * caller.
 */
package com.tencent.qqlive.mediaplayer.logic;

import android.content.Context;

import cn.com.iresearch.dau.IRDau;
import cn.com.iresearch.dau.IRDauCallBack;

import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.report.ReportHelper;

public class IRDauReporter {
    private static IRDauCallBack reportCallback = new IRDauCallBack(){
        @Override
        public void reportSuccess() {
            int err_code = 0;
            Logger.log("IRuiDauReport.java", 0, 40, "MediaPlayerMgr", "IRDau report success");
            ReportHelper.report("ir_dau",
                    "err_code",
                    String.valueOf(err_code));
        }
        @Override
        public void reportFail(String s) {
            int err_code = -20001;
            Logger.log("IRuiDauReport.java", 0, 20, "MediaPlayerMgr", "IRDau report fail");
            ReportHelper.report("ir_dau",
                    "err_code",
                    String.valueOf(err_code),
                    "err_desc", s);
        }

        @Override
        public void preReport() {
            Logger.log("IRuiDauReport.java", 0, 40, "MediaPlayerMgr", "IRDau prereport");
        }
    };
    public static void reportDau(Context context)
    {
        try{
            IRDau.getInstance().reportDAU(context, reportCallback);
        }catch(Throwable e){
            Logger.log("IRuiDauReport.java", 0, 20, "MediaPlayerMgr", "IRDau report throw exception!"+e.toString());
            int err_code = -20001;
            String s = e.toString();
            ReportHelper.report("ir_dau",
                    "err_code",
                    String.valueOf(err_code),
                    "err_desc", s);
        }
    }
}
