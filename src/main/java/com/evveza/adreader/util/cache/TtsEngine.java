/*
 * Locates Baidu offline TTS model files among the app assets and configures the Baidu
 * SpeechSynthesizer with them. Construction runs loadModelPaths, which resolves one text model and
 * eight speech models, keeps the paths of the speech models that exist in a list, and then calls
 * initSynthesizer. initSynthesizer takes credentials from TtsAuthConfig and the voice and speed
 * from AppPrefs, then sets them with the model paths before finishing with initTts. The ready flag
 * and the offline preference are also held here for other code, and setOfflineMode writes the
 * preference through to AppPrefs.
 */
package com.evveza.adreader.util.cache;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.tts.chainofresponsibility.logger.LoggerProxy;
import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.service.bdTts.util.TtsAuthConfig;
import com.evveza.adreader.service.bdTts.util.TtsConstants;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.storage.BookMarkStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TtsEngine {
    /**
     * This is created at class load, so the constructor's model lookup runs then.
     * EvveZaApplication.getContext() must already be available at that point.
     */
    private static TtsEngine instance = new TtsEngine();
    /**
     * Asset file for the text model. It may be null or absent, in which case textModelPath is not
     * assigned from it.
     */
    private File textModelFile;
    /**
     * Holds all eight speech model lookups in a fixed order, including null or absent ones;
     * checkModelFiles expects exactly eight entries.
     */
    private List<File> modelFiles;
    private String textModelPath;
    /**
     * Absolute paths of only those speech models that exist, in modelFiles order, so an index into
     * this list is the voice number used by selectModel.
     */
    private List<String> speechModelPaths;
    private String downloadUrl;
    /**
     * Assigned only through setReady.
     */
    private boolean ready;
    private boolean offlineMode = false;// 语音合成是否离线模式

    /**
     * 检查文件可读性
     */
    private boolean canReadFiles(String... paths) {
        // Returns true when no paths are given. It stops at the first path that cannot be read,
        // and a path that does not exist also counts as unreadable.
        for (String path : paths) {
            if (!new File(path).canRead()) {
                return false;
            }
        }
        return true;
    }

    /**
     * 批量检查文件
     */
    private boolean allFilesReadable(List<File> files) {
        // An empty list counts as readable. Each file must both exist and be readable.
        for (File file : files) {
            if (!file.exists() || !file.canRead()) {
                return false;
            }
        }
        return true;
    }

    public static TtsEngine getInstance() {
        return instance;
    }

    public TtsEngine() {
        // Fixed archive location, handed out by getDownloadUrl.
        this.downloadUrl = "https://cdn.reader.example/static/app/baidu.tar.gz";
        // Resolves the paths and sets up the synthesizer at once, so building this object has all
        // the side effects of loadModelPaths.
        loadModelPaths();
    }

    public void loadModelPaths() {
        // Any exception from the lookups or from initSynthesizer is caught and dropped, and the
        // fields keep whatever was assigned before it.
        try {
            // Re-read from AppPrefs on every call, so a reload picks up the persisted choice.
            offlineMode = AppPrefs.isTtsCpEnabled();// 读取配置的本地离线模式
            // A fresh list on each call, so repeated loads do not pile up duplicate entries.
            modelFiles = new ArrayList<>();
            textModelFile = BookMarkStorage.getAssetFile(EvveZaApplication.getContext(), "app/baidu/" + "bd_etts_common_text_txt_all_mand_eng_middle_big_v3.4.2_20210319.dat");
            // textModelPath is assigned only when the file exists; otherwise it keeps its previous
            // value, which is null on the first load.
            if (null != textModelFile && textModelFile.exists()) {
                textModelPath = textModelFile.getAbsolutePath();
            }

            File m15Speech = BookMarkStorage.getAssetFile(EvveZaApplication.getContext(), "app/baidu/" + "bd_etts_common_speech_m15_mand_eng_high_am-mgc_v3.6.0_20190117.dat");
            File f7Speech = BookMarkStorage.getAssetFile(EvveZaApplication.getContext(), "app/baidu/" + "bd_etts_common_speech_f7_mand_eng_high_am-mgc_v3.6.0_20190117.dat");
            File yyjwSpeech = BookMarkStorage.getAssetFile(EvveZaApplication.getContext(), "app/baidu/" + "bd_etts_common_speech_yyjw_mand_eng_high_am-mgc_v3.6.0_20190117.dat");

            File v6Speech = BookMarkStorage.getAssetFile(EvveZaApplication.getContext(), "app/baidu/" + "bd_etts_common_speech_as_mand_eng_high_am-mgc_v3.6.0_20190117.dat");
            File yyjwCpSpeech = BookMarkStorage.getAssetFile(EvveZaApplication.getContext(), "app/baidu/" + "bd_etts_common_speech_cp_mand_eng_high_am-sp_v3.6.0_20190612.dat");

            File brfSpeech = BookMarkStorage.getAssetFile(EvveZaApplication.getContext(), "app/baidu/" + "bd_etts_common_speech_f17_mand_eng_high_am-emph24k_v3.6.0_20191108.dat");
            File yyjwAlphaSpeech = BookMarkStorage.getAssetFile(EvveZaApplication.getContext(), "app/baidu/" + "bd_etts_common_speech_f8_mand_eng_high_am-sp_v3.6.0_20190722.dat");
            File melodySpeech = BookMarkStorage.getAssetFile(EvveZaApplication.getContext(), "app/baidu/" + "bd_etts_common_speech_f12_mand_eng_high_am-emph24k_v3.6.0_20191108.dat");

            // The add order fixes the voice numbering: index 0 is yyjwSpeech, 1 is yyjwCpSpeech,
            // and so on up to 7 for melodySpeech.
            modelFiles.add(yyjwSpeech);
            modelFiles.add(yyjwCpSpeech);
            modelFiles.add(m15Speech);
            modelFiles.add(v6Speech);
            modelFiles.add(brfSpeech);
            modelFiles.add(f7Speech);
            modelFiles.add(yyjwAlphaSpeech);
            modelFiles.add(melodySpeech);
            speechModelPaths = new ArrayList<>();
            // Null or absent files are skipped, so later indexes shift down. For example, if
            // yyjwSpeech is absent, speechModelPaths.get(0) is the yyjwCp path and the list has
            // seven entries.
            for (File file : modelFiles) {
                if (null != file && file.exists()) {
                    String filePath = file.getAbsolutePath();
                    speechModelPaths.add(filePath);
                }
            }
            // Runs only after every path is resolved, because initSynthesizer reads textModelPath.
            initSynthesizer(EvveZaApplication.getContext());
        } catch (Exception e) {
        }

    }

    // 检查文件的可读性
    public boolean checkModelFiles(Context context) {
        // speechModelPaths检查
        if (speechModelPaths == null || speechModelPaths.size() != 8) {
            // Eight paths means every speech model file existed when loadModelPaths ran, since
            // absent ones are left out of the list.
            return false;
        }

        // modelFiles检查
        if (modelFiles == null || modelFiles.size() != 8) {
            // After a full load this list holds eight entries, null ones included. The check
            // catches a load that stopped before the list was filled.
            return false;
        }

        // textModelPath检查
        if (TextUtils.isEmpty(textModelPath)) {
            return false;
        }

        // 合并文件列表并检查
        List<File> allFiles = new ArrayList<>();
        // The text model goes first, then every speech file. Each one must still exist and be
        // readable at the moment of this call, not only at load time.
        allFiles.add(textModelFile);
        allFiles.addAll(modelFiles); // 合并两个列表

        return allFilesReadable(allFiles);
    }

    public boolean isReady() {
        return ready;
    }

    public boolean getOfflineMode() {
        return offlineMode;
    }

    public void setOfflineMode(boolean offlineMode) {
        this.offlineMode = offlineMode;
        // Saved at once, so the value loadModelPaths reads on the next reload matches it.
        AppPrefs.saveTtsCp(offlineMode);
    }

    public boolean getReady() {
        return ready;
    }

    public void setReady(Boolean ready) {
        this.ready = ready;
    }

    public List<String> getSpeechModelPaths() {
        return speechModelPaths;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getTextModelPath() {
        return textModelPath;
    }

    public void selectModel(int type) {
        // type indexes speechModelPaths. A type at or beyond the list size is ignored and nothing
        // is saved; otherwise the index is stored through AppPrefs.
        if (null != speechModelPaths && speechModelPaths.size() > type) {
            AppPrefs.saveTtsBdVoiceName(type);
            String realModelPath = speechModelPaths.get(type);
        }
    }

    public void initSynthesizer(Context context) {
        // 1. 从配置获取认证信息
        String appId = TtsAuthConfig.getInstance(context).getAppId();
        String apiKey = TtsAuthConfig.getInstance(context).getApiKey();
        String secretKey = TtsAuthConfig.getInstance(context).getSecretKey();
        String speaker = TtsAuthConfig.getInstance(context).getSpeakerName();

        // 2. 获取模型文件路径
        String textModelPath = getTextModelPath();
        // The stored voice preference is used directly as the speech model path, so it must name a
        // readable file for setup to go on.
        String speechModelPath = AppPrefs.getTtsBdVoiceName();

        // 3. 校验必要参数
        if (TextUtils.isEmpty(textModelPath) || TextUtils.isEmpty(speechModelPath)) {
            // Returns before any SpeechSynthesizer call, so a missing path leaves the synthesizer
            // untouched by this method.
            return;
        }

        // 4. 配置日志和监听器
        LoggerProxy.printable(true); // 开启详细日志
        // Runs after detailed logging is turned on but before any synthesizer call. An unreadable
        // file ends setup in the same way as an empty path.
        if (!canReadFiles(textModelPath, speechModelPath)) {
            return;
        }
        // The context and listener are set first, then the credentials and parameters, and initTts
        // at the end runs with all of them in place.
        SpeechSynthesizer speechSynthesizer = SpeechSynthesizer.getInstance();
        speechSynthesizer.setContext(context);
        speechSynthesizer.setSpeechSynthesizerListener(new SpeechSynthesizerListener() {
            @Override
            public void onSynthesizeStart(String utteranceId) {}
            @Override
            public void onSynthesizeDataArrived(String utteranceId, byte[] data, int progress, int remindCharNum) {}
            @Override
            public void onSynthesizeFinish(String utteranceId) {}
            @Override
            public void onSpeechStart(String utteranceId) {}
            @Override
            public void onSpeechProgressChanged(String utteranceId, int progress) {}
            @Override
            public void onSpeechFinish(String utteranceId) {}
            @Override
            public void onError(String utteranceId, SpeechError error) {}
        });

        // 5. 设置认证信息
        int ret = speechSynthesizer.setAppId(appId);
        logResult(ret, "setAppId");
        ret = speechSynthesizer.setApiKey(apiKey, secretKey);
        logResult(ret, "setApiKey");

        // 6. 配置模型文件
        speechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE, textModelPath); // 文本模型
        speechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE, speechModelPath); // 声学模型
        // 7. 设置其他参数
        // 设置合成模式
        speechSynthesizer.setParam(SpeechSynthesizer.PARAM_MIX_MODE, SpeechSynthesizer.MIX_MODE_DEFAULT);
        // 设置音量
        speechSynthesizer.setParam(SpeechSynthesizer.PARAM_VOLUME, "9");
        // 设置语速
        speechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEED, AppPrefs.getTtsBfSpeed());
        // 设置音调
        speechSynthesizer.setParam(SpeechSynthesizer.PARAM_PITCH, "5");
        // 设置发音人
        if (speaker != null) {
            speechSynthesizer.setParam(TtsConstants.PARAM_SPEAKER, speaker);
        }

        // Initialisation always uses TtsMode.OFFLINE, and this method does not read the
        // offlineMode field.
        ret = speechSynthesizer.initTts(TtsMode.OFFLINE);
        logResult(ret, "initTts");

    }

    private void logResult(int initStatus, String tag) {
    }
}
