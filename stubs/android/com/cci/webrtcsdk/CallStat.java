/*
 * Stand-in for the CCI WebRTC media SDK (com.cci.webrtcsdk), which no registry serves: one
 * statistics sample of a call, with counters for each of the four streams. Counters are totals
 * since the call started.
 */
package com.cci.webrtcsdk;

public class CallStat {

    /** The counters of one stream (audio or video, sent or received). */
    public static class StreamStat {
        public int packetsLost;
        public int packetsTotal;
        public int bytesTotal;
        /** Round-trip delay in ms. */
        public int delay;
        /** When the sample was taken, in ms since the epoch. */
        public long lastTimestamp;
        /** "WIDTHxHEIGHT" for video, empty for audio. */
        public String resolution = "";
        public String codec = "";
    }

    private final StreamStat audioSend;
    private final StreamStat videoSend;
    private final StreamStat audioReceive;
    private final StreamStat videoReceive;

    public CallStat(StreamStat audioSend, StreamStat videoSend, StreamStat audioReceive, StreamStat videoReceive) {
        this.audioSend = audioSend;
        this.videoSend = videoSend;
        this.audioReceive = audioReceive;
        this.videoReceive = videoReceive;
    }

    public StreamStat getAudioSend() {
        return audioSend;
    }

    public StreamStat getVideoSend() {
        return videoSend;
    }

    public StreamStat getAudioReceive() {
        return audioReceive;
    }

    public StreamStat getVideoReceive() {
        return videoReceive;
    }
}
