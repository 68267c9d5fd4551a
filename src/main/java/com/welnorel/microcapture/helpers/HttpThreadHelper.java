/*
 * Sends numbered commands to the camera as HTTP GET queries on a background executor and reports
 * each reply to a Handler as a Message. Each constructor fills the fields and builds the request
 * URL through buildUrl, then hands the object to AppContext.mExcutors, so run() sees the finished
 * state. run() takes one of three paths: a 3015 file-list request, a batch of 4003 deletions sent
 * in order, or a single request. javaHttpGet either passes the XML reply to parsingCMD or saves a
 * thumbnail JPEG. parsingCMD maps each command code to a Message and may start follow-up commands,
 * as in the chain 3024, 5001, 6001.
 */
package com.welnorel.microcapture.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.welnorel.camking.FileActivity;
import com.welnorel.camking.FilesListActivity;
import com.welnorel.camking.MainActivity;
import com.welnorel.camking.R;
import com.welnorel.camking.SettingActivity;
import com.welnorel.microcapture.models.CmdModel;
import com.welnorel.microcapture.models.FilesModels;
import com.welnorel.microcapture.utils.Constants;
import com.welnorel.microcapture.utils.HDCamUtils;
import com.welnorel.microcapture.utils.Logi;
import com.welnorel.microcapture.utils.PullFilesParser;
import com.welnorel.microcapture.utils.PullSingleParser;
import com.welnorel.microcapture.utils.PullStatusParser;
import com.welnorel.microcapture.utils.Utils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.client.ClientProtocolException;

/** 下发命令的图片 视频文件列表查询的 */
/**下载完成后缩略图通过此类修改名字,保存到本地*/
public class HttpThreadHelper extends Thread {
    /**
     * Every command is sent as a query to the camera's address.
     */
    public static final String head=Constants.CAMERA_ADDRESS+"?custom=1&cmd=";
    /**
     * Command code. It picks the URL form in buildUrl and the reply handling in parsingCMD. The
     * thumbnail constructor leaves it at 0, so run() takes the single-request path.
     */
    private int cmd;// 命令
    private String param;// 参数
    /**
     * Receives the result Messages. It is null when the thumbnail constructor built the object,
     * which is why javaHttpGet skips parsingCMD for thumbnails.
     */
    private Handler callBackHandler;
    /**
     * The URL that run() requests on the single path. After the list constructor it holds
     * whichever URL was built last.
     */
    private String cmdUrl;
    private boolean isList = false;
    /**
     * Set by buildUrl only for 4003. It makes run() send each URL in delCmdList instead of cmdUrl.
     */
    private boolean isListDel = false;
    /**
     * Files to delete. Position i matches position i in delCmdList, which parsingCMD relies on
     * through num.
     */
    private List<FilesModels> delresult;
    ArrayList<String> delCmdList ;
    /**
     * Number of deletions in this batch that the camera confirmed with status 0.
     */
    private int delNum = 0;
    /**
     * The caller's own list object. Confirmed deletions are removed from it on the worker thread.
     */
    private List<FilesModels> result;
    private boolean isGetThumb=false;
    /**
     * Base name, without extension, of the JPEG saved for a thumbnail.
     */
    private String fileName="";
    /**
     * @param callBack
     *            Handler 回调刷新
     * @param cmd命令
     * @param par参数
     */
    public HttpThreadHelper(Handler callBack, int cmd, String par) {

        callBackHandler = callBack;
        param = par;
        this.cmd = cmd;
        // buildUrl must run before execute, because run() reads cmdUrl and isListDel as soon as
        // the executor picks up the task.
        buildUrl();
        // run() executes on the shared executor, not through start(). The constructor returns at
        // once, and results come back only through callBackHandler.
        AppContext.mExcutors.execute(this);
        System.out.println("---------cmd param"+cmd+"-----"+param+"");
    }

    /**
     * @param callBack
     * @param cmd
     * @param delresult
     * @param isList
     * @param result
     * 列表多选操作
     */
    public HttpThreadHelper(Handler callBack, int cmd,
                            List<FilesModels> delresult, boolean isList,List<FilesModels> result) {
        delCmdList = new ArrayList<String>();
        callBackHandler = callBack;
        this.cmd = cmd;
        this.delresult = delresult;
        this.result = result;
        this.isList = isList;
        if(isList){
            // This progress message goes out from the caller's thread before any request is sent,
            // with arg1 0 and arg2 the batch size.
            sendListMessage(callBack, FilesListActivity.SHOW_PD, 0, delresult.size());}
        for (int i = 0; i < delresult.size(); i++) {
            // Example: path MOVIE/a.MP4 becomes A:/MOVIE/a.MP4, and then each slash becomes a
            // single backslash, giving A:\MOVIE\a.MP4. With cmd 4003, buildUrl appends it after
            // &str=.
            param = "A:/"+ this.delresult.get(i).getmPath();
            param = param.replaceAll("/", "\\" + "\\");
            // buildUrl overwrites cmdUrl on each pass, so the URL is copied into delCmdList right
            // away.
            buildUrl();
            delCmdList.add(cmdUrl);
        }
        AppContext.mExcutors.execute(this);
    }

    /** 下载完获取到缩略图后把名字改为正式开始的*/
    public HttpThreadHelper(String httpurl,String fileName,String suffix) {
        // cmd stays 0 here, so run() requests this URL on the single-request path.
        cmdUrl = httpurl+fileName+suffix;
        Logi.e("Tag", "图片下载完成后路径："+"=="+cmdUrl);
        // fileName needs at least 16 characters, because the first 12 and the last 4 are dropped.
        // Example: ABCDEFGHIJKLname.JPG gives name_thm, which is later saved as name_thm.JPG.
        this.fileName = fileName.substring(12, fileName.length() - 4)+"_thm";
        isGetThumb =true ;
        AppContext.mExcutors.execute(this);
    }

    private void buildUrl() {
        StringBuilder sBuilder = new StringBuilder();
        String perString;
        // Commands 3004, 3005, 3006 and 4003 take their argument as &str=, and all others take it
        // as &par=. An empty param adds nothing. Example: cmd 3001 with 2 gives head+3001&par=2,
        // and cmd 1001 with an empty param gives head+1001.
        switch (cmd) {
            case 3004:
            case 3005:
            case 3006:
            case 4003:
                sBuilder.append("&str=");
                sBuilder.append(param);
                if (param.equals("")) {
                    perString = "";
                } else {
                    perString = sBuilder.toString();
                }
                break;
            default:
                sBuilder.append("&par=");
                sBuilder.append(param);
                if (param.equals("")) {
                    perString = "";
                } else {
                    perString = sBuilder.toString();
                }
                break;
        }
        sBuilder.setLength(0);
        sBuilder.append(head);
        sBuilder.append(cmd);
        sBuilder.append(perString);
        cmdUrl = sBuilder.toString();
        /** 5001和6001实际发送的是3001命令*/
        switch (cmd) {
            // The URL is rebuilt with 3001, but cmd keeps its value, so parsingCMD still handles
            // the reply under its own code. Example: 5001 with 1 requests head+3001&par=1.
            case 5001:
                sBuilder.setLength(0);
                sBuilder.append(head);
                sBuilder.append(3001);
                sBuilder.append(perString);
                cmdUrl = sBuilder.toString();
                break;
            case 6001:
                sBuilder.setLength(0);
                sBuilder.append(head);
                sBuilder.append(3001);
                sBuilder.append(perString);
                cmdUrl = sBuilder.toString();
                break;
            case 4003:
                // Only the list constructor fills delCmdList, which run() iterates once this flag
                // is set.
                isListDel = true;
                break;
            default:
                break;
        }
    }

    @Override
    public void run() {
        Logi.x(cmdUrl);
        // The file list is fetched through Utils.executeHttpGet on the bare 3015 URL, ignoring
        // param. A ClientProtocolException or IOException reports a null stream, so the caller
        // still receives a reply.
        if (cmd == 3015) {
            try {
                String data = Utils.executeHttpGet(head+3015);
                ByteArrayInputStream is = new ByteArrayInputStream(
                        data.getBytes("UTF-8"));
                parsingCMD(is);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                parsingCMD(null);
            } catch (IOException e) {
                e.printStackTrace();
                parsingCMD(null);
            }
        } else {
            // The requests go out one after another on this thread. sendHandleMessage runs only
            // after all of them have returned, so its counts cover the whole batch.
            if (isListDel) {
                 for (int i = 0; i < delCmdList.size(); i++) {
                    Logi.x(delCmdList.get(i));
                    javaHttpGet(delCmdList.get(i));
                }
                sendHandleMessage();
            } else {
                javaHttpGet(cmdUrl);
            }
        }

    }

    protected void javaHttpGet(String url) {
        try {
            URL pathUrl = new URL(url);
            HttpURLConnection urlConnect = (HttpURLConnection) pathUrl
                    .openConnection();
            urlConnect.setConnectTimeout(10000);// 设置 连接服务器 的超时时间
            urlConnect.connect();
            // Text replies are joined line by line without line breaks and passed to parsingCMD.
            // The early return keeps the failure report at the end of this method from firing
            // after a reply was read.
            if (!isGetThumb){
                InputStreamReader in = new InputStreamReader(
                        urlConnect.getInputStream());
                BufferedReader buffer = new BufferedReader(in);
                String line = null;
                String data = "";
                while ((line = buffer.readLine()) != null) {
                    data += line;
                }
                ByteArrayInputStream is = new ByteArrayInputStream(
                        data.getBytes("UTF-8"));
                parsingCMD(is);
                return;
            }
            Logi.x("获取到缩略图");
            InputStream inputStream = urlConnect.getInputStream();
            if (inputStream != null) {
                try {
                    // The whole body is read into memory before decoding.
                    byte[] temp = readStream(inputStream);
                    if (temp != null) {
                        // decodeByteArray returns null for data it cannot decode. The exception
                        // that saveMyBitmap then raises is caught below and only logged.
                        Bitmap bitmap = BitmapFactory.decodeByteArray(temp, 0,
                                temp.length);
                        Logi.e("tag","缩略图url路径："+"==="+url);
                        saveMyBitmap(fileName, bitmap);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                throw new RuntimeException("stream is null");
            }
            inputStream.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Only a command whose request failed gets here: its caller hears of it as of a reply that
        // could not be read. A failed settings read keeps the last settings.
        if (!isGetThumb && cmd != 3014) {
            parsingCMD(null);
        }
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1, then closes both streams and
     * returns the bytes. An empty body gives an empty array, not null.
     */
    private byte[] readStream(InputStream inStream) throws Exception {
        ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = -1;
        while ((len = inStream.read(buffer)) != -1) {
            outSteam.write(buffer, 0, len);
        }
        outSteam.close();
        inStream.close();
        return outSteam.toByteArray();
    }

    public void saveMyBitmap(String bitName, Bitmap mBitmap)
            throws IOException {
        // createNewFile leaves an existing file in place, and FileOutputStream then truncates it,
        // so a repeated name overwrites the earlier image.
        File f = new File(HDCamUtils.getFilePath() + "/" + bitName
                + ".JPG");
        Logi.x(f.toString());
        f.createNewFile();
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // Quality 100 asks for the least JPEG compression.
        mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
        try {
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null stream comes from a failed request. The parser helpers swallow any exception and
     * return null or an empty list, and the status checks below treat that as failure. Cases that
     * set no what still post a Message with what 0.
     */
    private void parsingCMD(InputStream in) {
        Message msg = new Message();
        switch (cmd) {
            case 1001:
                CmdModel photo = getCmdModel(in);
                msg.what = photo != null && photo.getStatus() == 0 ? MainActivity.TAKEPHOTO_SUCCESS : MainActivity.TAKEPHOTO_ERROR;
                break;
            case 2001:
                CmdModel cmdModel = getCmdModel(in);
                if (cmdModel != null && cmdModel.getStatus() == 0) {
                    msg.what = MainActivity.REFRESH_RTSP;
                    // arg1 carries 2001 only when param is 1; otherwise it stays 0.
                    if (param.equals("1")) {
                        msg.arg1 = cmd;
                    }
                } else {
                    msg.what = MainActivity.RECORD_ERROR_NOVA;
                }
                break;
            case 3001:
                getCmdModel(in);
                // Any param other than 2 must parse as an integer, or parseInt throws on the
                // worker thread. With 2 no what is set, and the 3015 request started here delivers
                // the list later.
                if (!param.equals("2")) {
                    msg.what = MainActivity.CHANGE_MODE;
                    msg.arg1 = Integer.parseInt(param);
                } else {
                    // 参数为2时再请求文件列表
                    new HttpThreadHelper(callBackHandler, 3015, "");
                }
                break;
            case 3004:
                cmdModel = getCmdModel(in);
                if (cmdModel != null && cmdModel.getStatus() == 0) {
                    msg.what = SettingActivity.UPDATE_WIFI_CORRECT;
                } else {
                    msg.what = SettingActivity.UPDATE_WIFI_ERROR;
                }
                break;
            case 3005:
            case 3006:
                break;
            case 3010:
                cmdModel = getCmdModel(in);
                if (cmdModel != null && cmdModel.getStatus() == 0) {
                    msg.what = SettingActivity.FORMATTING_TRUE;
                } else {
                    msg.what = SettingActivity.FORMATTING_FALSE;
                }
                break;
            case 3011:
                cmdModel = getCmdModel(in);
                System.out.println("--------------cmdModel  " + (cmdModel != null ? cmdModel.getStatus() : null));
                if (cmdModel != null && cmdModel.getStatus() == 0) {
                    msg.what = SettingActivity.RESET_CORRECT;
                } else {
                    msg.what = SettingActivity.RESET_FAILURE;
                }
                break;
            case 3014:
                // The shared settings list is replaced even when parsing fails. In that case it
                // becomes null and GET_CONFIG_OK is not sent.
                AppContext.cmdModelList = getSettingCmdModel(in);
                if (AppContext.cmdModelList != null &&AppContext.cmdModelList.size()!= 0){
                    msg.what = MainActivity.GET_CONFIG_OK;
                }
                break;
            case 3015:
                // On a parse failure getFileList gives an empty list, so the caller gets
                // TASK_LOOP_COMPLETE with an empty result. The generic msg is still posted
                // afterwards with what 0.
                ArrayList<FilesModels> result = (ArrayList<FilesModels>) getFileList(in);
                Message msgfile = callBackHandler.obtainMessage();
                Bundle b = new Bundle();
                b.putInt("state", FilesListActivity.TASK_LOOP_COMPLETE);
                b.putSerializable("result", result);
                msgfile.setData(b);
                callBackHandler.sendMessage(msgfile);
                break;
            case 3024:
                cmdModel = getCmdModel(in);
                if (cmdModel != null && cmdModel.getStatus() == 0) {
                    msg.what = MainActivity.ISHAVE_SDC;
                    // getValue must hold an integer string here.
                    msg.arg1 = Integer.valueOf(cmdModel.getValue());
                }
                // Started whether or not 3024 succeeded. It continues the chain 3024, then 5001
                // (sent as 3001&par=1), then 6001.
                new HttpThreadHelper(callBackHandler, 5001, "1");
                break;
            case 4003:
                cmdModel = getCmdModel(in);
                if (cmdModel != null && cmdModel.getStatus() == 0) {
                    Logi.x("成功删除一个");
                    // num indexes delresult in the order delCmdList was built. This holds because
                    // run() sends the delete requests one after another on this thread, and each of
                    // them, answered or failed, ends here. Only confirmed deletions are removed from
                    // result and counted.
                    this.result.remove(delresult.get(num));
                    delNum++;
                }
                num++;
                break;
            case 5001:
                cmdModel = getCmdModel(in);
                if (cmdModel != null && cmdModel.getStatus() == 0) {
                    msg.what = MainActivity.START_SESSION;
                }
                // 6001 is handled by the default case, so its outcome arrives as MODIFYSUCCESS or
                // MODIFYFAILURE.
                new HttpThreadHelper(callBackHandler, 6001, "1");
                break;
            default:
                cmdModel = getCmdModel(in);
                if (cmdModel != null && cmdModel.getStatus() == 0) {
                    Logi.e("Preference","修改之后的 ：："+cmdModel.toString());
                    msg.what = SettingActivity.MODIFYSUCCESS;
                } else {
                    msg.what = SettingActivity.MODIFYFAILURE;
                }
                break;
        }
        // 3005 and 3006 post nothing. Every other code, including each single deletion and 3015,
        // posts msg even when what stayed 0.
        if (cmd != 3005 && cmd != 3006) {
            callBackHandler.sendMessage(msg);
        }
    }
    /**
     * Index of the next reply in a delete batch. It starts at 0 and is reset by sendHandleMessage.
     */
    int num = 0 ;

    /**
     * 列表多选逻辑 删除
     */
    private void sendHandleMessage() {
        // The counters are reset so the next batch starts from zero. A list batch posts 107 with
        // successes in arg1 and the batch size in arg2, or 108 when none succeeded. Otherwise 103
        // means exactly one deletion succeeded, and 104 means anything else.
        int suc = delNum;
        delNum = 0;
        num = 0;
        if (isList) {
            sendListMessage(callBackHandler, suc > 0 ? FilesListActivity.DELECT_FILE_SUCCES_LIST
                    : FilesListActivity.DELECT_FILE_ERROR_LIST, suc, delresult.size());
        } else {
            if (suc == 1) {
                callBackHandler.sendEmptyMessage(FileActivity.DELECT_FILE_SUCCES);
            } else {
                callBackHandler.sendEmptyMessage(FileActivity.DELECT_FILE_ERROR);
            }
        }
    }

    /**
     * Both branches parse the stream as a file list, put it in obj with what 0 and post it.
     */
    public void handleResult(InputStream in) {
        Message msg = new Message();
        switch (cmd) {
            case 3015:
                msg.what = 0;
                msg.obj = getFileList(in);
                break;

            default:
                msg.what = 0;
                msg.obj = getFileList(in);
                break;
        }
        callBackHandler.sendMessage(msg);
    }

    public List<FilesModels> getFileList(InputStream in) {
        // Starting with an empty list makes a parser exception return an empty list rather than
        // null.
        List<FilesModels> files = new ArrayList<FilesModels>();
        try {
            PullFilesParser parser = new PullFilesParser();
            files = parser.parse(in);
        } catch (Exception e) {
        }
        return files;
    }

    public CmdModel getCmdModel(InputStream in) {

        // Stays null when the parser throws, which parsingCMD treats as failure.
        CmdModel cmdModel = null;
        try {
            PullSingleParser parser = new PullSingleParser();
            cmdModel = parser.parse(in);

        } catch (Exception e) {
        }
        return cmdModel;
    }

    /**
     * 请求所有参数和命令解析集合
     *
     * @param in
     * @return
     */
    public List<CmdModel> getSettingCmdModel(InputStream in) {
        // Both flags come from the device's default locale. English is checked first, and any
        // other language gets the base arrays.
        boolean eLanguage = Locale.getDefault().getLanguage().equals("en");
        boolean jLanguage = Locale.getDefault().getLanguage().equals("ja");
        List<CmdModel> cmdModelList = null;
        try {
             cmdModelList = new PullStatusParser().parse(in);
            // Each known command code gets a name and the string-array resource for its options,
            // and other codes are left as parsed. Example: with language ja, 2003 gets
            // _MOVIE_CYCLICREC_JAPAN, but 2007 gets _MOVIE_AUDIO because it has only an English
            // variant.
            for (CmdModel cmdmodel : cmdModelList) {
                Logi.x(cmdmodel.toString());
              switch (cmdmodel.getCmd()){
                  case 2008:
                      cmdmodel.setName("_DATE_TIME");
                      if (eLanguage){
                          cmdmodel.setArraysR(R.array._DATE_TIME_EN);
                      }else if (jLanguage){
                          cmdmodel.setArraysR(R.array._DATE_TIME_JAPAN);
                      }else {
                          cmdmodel.setArraysR(R.array._DATE_TIME);
                      }
                      break;
                  case 1002:
                      cmdmodel.setName("_PHOTO_SIZE");
                      cmdmodel.setArraysR(R.array._PHOTO_SIZE);
                      break;
                  case 2002:
                      cmdmodel.setName("_MOVIE_SIZE");
                      cmdmodel.setArraysR(R.array._MOVIE_SIZE);
                      break;
                  case 2003:
                      cmdmodel.setName("_MOVIE_CYCLICREC");
                      if (eLanguage){
                          cmdmodel.setArraysR(R.array._MOVIE_CYCLICREC_EN);
                      }else if (jLanguage){
                          cmdmodel.setArraysR(R.array._MOVIE_CYCLICREC_JAPAN);
                      }else {
                          cmdmodel.setArraysR(R.array._MOVIE_CYCLICREC);
                      }
                      break;
                  case 2007:
                      cmdmodel.setName("_MOVIE_AUDIO");
                      cmdmodel.setArraysR(eLanguage ? R.array._MOVIE_AUDIO_EN:R.array._MOVIE_AUDIO);
                      break;
                  case 2006:
                      cmdmodel.setName("_MOTION_DET");
                      cmdmodel.setArraysR(R.array._MOTION_DET);
                      break;
                  case 2005:
                      cmdmodel.setName("_VIDEO_EV_");
                      cmdmodel.setArraysR(R.array._VIDEO_EV_);
                      break;
                  case 3007:
                      cmdmodel.setName("_POWEROFF_SETTING");
                      cmdmodel.setArraysR(R.array._POWEROFF_SETTING);
                      break;
              }
            }
        } catch (Exception e) {
        }
        // Returns null if the parser throws. If labelling throws part way, the partly labelled
        // list is returned.
        return cmdModelList;
    }

    /**
     * Does nothing when callBack is null. arg1 is the success count and arg2 the total.
     */
    private void sendListMessage(Handler callBack, int what, int suc, int total) {
        if (callBack != null) {
            Message msg = Message.obtain();
            msg.what = what;
            msg.arg1 = suc;
            msg.arg2 = total;
            callBack.sendMessage(msg);
        }
    }
}
