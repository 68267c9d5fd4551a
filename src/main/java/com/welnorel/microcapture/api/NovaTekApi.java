package com.welnorel.microcapture.api;

import android.os.Handler;

import com.welnorel.microcapture.helpers.HttpThreadHelper;
import com.welnorel.microcapture.impapi.AmbaApiInterface;
import com.welnorel.microcapture.models.FilesModels;
import com.welnorel.microcapture.utils.Constants;

import java.util.List;

/** Sends each command to the camera over HTTP; HttpThreadHelper posts the reply. */
public class NovaTekApi implements AmbaApiInterface {

    @Override
    public void changeMode(Handler handler, String mode) {
        new HttpThreadHelper(handler, 3001, mode);
    }

    /** Checks the card first; HttpThreadHelper chains the session commands from its reply. */
    @Override
    public void startSession(Handler handler, boolean isRecord) {
        new HttpThreadHelper(handler, 3024, "");
    }

    @Override
    public void getConfig(Handler handler) {
        new HttpThreadHelper(handler, 3014, "");
    }

    @Override
    public void takePhoto(Handler handler) {
        new HttpThreadHelper(handler, 1001, "");
    }

    /** Stops a running recording, otherwise starts one. */
    @Override
    public void startRecord(Handler handler, boolean isRecord) {
        new HttpThreadHelper(handler, 2001, isRecord ? "0" : "1");
    }

    @Override
    public void setDate(String date) {
        new HttpThreadHelper(Constants.handler, 3005, date);
    }

    @Override
    public void setTime(String time) {
        new HttpThreadHelper(Constants.handler, 3006, time);
    }

    @Override
    public void sendConfigWithPrarm(String cmd, String par, Handler handler) {
        new HttpThreadHelper(handler, Integer.parseInt(cmd), par);
    }

    @Override
    public void formatSD(Handler handler) {
        new HttpThreadHelper(handler, 3010, "1");
    }

    @Override
    public void update(Handler handler, String password) {
        new HttpThreadHelper(handler, 3004, password);
    }

    @Override
    public void reset(Handler handler) {
        new HttpThreadHelper(handler, 3011, "");
    }

    @Override
    public void deleteFile(List<FilesModels> toDelete, Handler handler, boolean isList, List<FilesModels> result) {
        new HttpThreadHelper(handler, 4003, toDelete, isList, result);
    }

    /** Playback mode first; HttpThreadHelper asks for the list once the camera is in it. */
    @Override
    public void getFileList(Handler handler) {
        new HttpThreadHelper(handler, 3001, "2");
    }
}
