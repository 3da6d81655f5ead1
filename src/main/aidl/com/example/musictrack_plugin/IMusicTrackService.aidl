package com.example.musictrack_plugin;

import com.example.musictrack_plugin.IMusicTrackServiceCallback;

// The calls MusicTrackActivity makes on MusicTrackService.
interface IMusicTrackService
{
    void registerCallback(IMusicTrackServiceCallback cb);
    void unregisterCallback(IMusicTrackServiceCallback cb);

    void setUrlString(String mUrlString);
    void AudioStreamPlayer();
    void musicinit();
    String getPlaylist(int idx);
    void addCurrPlaylist(String add);
    void clearCurrPlaylist();
    boolean isPlay();
    int musicParamGet(int sel);
    long get_sleep_time();
    void set_sleep_time(int hours, int mins, boolean active);
    void musicParamSet(int list, int order, int play);
    void musicFileAdd(String fileName);
    int musicGetCurrIndex();
    void musicPlayIndex(int idx);
    String musicGetLyric();
    void musicStart(float time);
    void musicChange(int fb);
    void musicStop();
    void musicPause();
    void musicResume();
    void musicResumeTime(long timelen);
    int musicProgressTime();
    int musicGetDuration();
    void musicSetBufferScale(int mode);
    void audioSetMute(boolean flag);
    void audioSetVolume(float vol);
    float audioGetVolume();

    void musicSoul3DSet(boolean mode);
    void musicEQSet(boolean mode);
    void musicSoul3D_SpeakerSet(boolean mode);
    boolean musicSoul3D_SpeakerGet();
    void musicSoul3D_KernelType_Earphone_Set();
    void musicSoul3D_OpenType_Earphone_Set();
    void musicSoul3D_Headphone_Set();
    void musicSoul3D_Status_Init();
    void musicSoul3D_initialize_BassMixer();
    void musicSoul3D_initialize_Reflector_gain();
    void musicSoul3D_initialize_Reflector_time();
    void musicSoul3D_initialize_Reflector_Again();
    void musicSoul3D_onChangeBassMix_gain(float v, int num);
    void musicSoul3D_onChangeRef_gain(float v, int num);
    void musicSoul3D_onChangeRef_delay(float v, int num);
    void musicSoul3D_onChangeRef_Again(float v, int num);
    void musicSoul3D_onChangeEQ_gain(float v, int num);
    void musicSoul3D_SetP_BM(int num, float v0, float v1, float v2, float v3, float v4, float v5, float v6, float v7, float v8, float v9);
    void musicSoul3D_SetP_allpD(int n1, int n2, int c, int v0, int v1, int v2, int v3, int v4, int v5, int v6, int v7, int v8, int v9);
    void musicSoul3D_SetP_allpass2_feedback(int num, float v0, float v1, float v2, float v3, float v4, float v5, float v6, float v7, float v8, float v9);
    void musicSoul3D_SetP_allAg(int num, float v0, float v1, float v2, float v3, float v4, float v5, float v6, float v7, float v8, float v9);
    void set_impulse_response();

    void soundcloud_clear_thread_status();
    int soundcloud_get_thread_status();
    void soundcloud_get_chart(String playlist_name);
    int soundcloud_get_track(String trackid);
    void sc_set_chart_To_playlist();
    String sc_get_chartlist_title(int idx);
    String sc_get_chartlist_license(int idx);
    String sc_get_chartlist_artwork_url(int idx);
    String sc_get_chartlist_id(int idx);
    int sc_get_chartlist_size();
    void sc_clear_chartlist();

    float getVisualData(int n, int lr);
}
