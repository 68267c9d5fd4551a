/*
 * Each method sends one camera command; NovaTekApi implements each one by starting an
 * HttpThreadHelper with a numeric command code and a parameter.
 */
package com.welnorel.microcapture.impapi;

import android.os.Handler;

import com.welnorel.microcapture.models.FilesModels;

import java.util.List;

/** The commands the screens send to the camera; each reply reaches the given handler. */
public interface AmbaApiInterface {

    void changeMode(Handler handler, String mode);

    void startSession(Handler handler, boolean isRecord);

    void getConfig(Handler handler);

    void takePhoto(Handler handler);

    void startRecord(Handler handler, boolean isRecord);

    /**
     * setDate and setTime take no handler; in NovaTekApi their replies go to Constants.handler.
     */
    void setDate(String date);

    void setTime(String time);

    /**
     * cmd must be a decimal number, since NovaTekApi parses it with Integer.parseInt.
     */
    void sendConfigWithPrarm(String cmd, String par, Handler handler);

    void formatSD(Handler handler);

    void update(Handler handler, String password);

    void reset(Handler handler);

    void deleteFile(List<FilesModels> toDelete, Handler handler, boolean isList, List<FilesModels> result);

    void getFileList(Handler handler);
}
