// Stand-in for sherpa-onnx (no registry serves it): not sherpa-onnx. This is the JNA binding to Debian's pocketsphinx
// (libpocketsphinx.so.3 with the pocketsphinx-en-us model) that the stand-in's recognizers hand their audio to.
package com.k2fsa.sherpa.onnx;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

/** One pocketsphinx decoder over Debian's US English model, fed 16 kHz 16-bit samples. */
public final class PocketSphinx {

    interface Lib extends Library {
        Lib INSTANCE = Native.load("libpocketsphinx.so.3", Lib.class);

        Pointer ps_args();
        Pointer cmd_ln_init(Pointer inout, Pointer defn, int strict, String... args);
        Pointer ps_init(Pointer config);
        int ps_start_utt(Pointer ps);
        int ps_process_raw(Pointer ps, short[] data, long nSamples, int noSearch, int fullUtt);
        int ps_end_utt(Pointer ps);
        String ps_get_hyp(Pointer ps, IntByReference score);
        byte ps_get_in_speech(Pointer ps);
        int ps_free(Pointer ps);
        int cmd_ln_free_r(Pointer config);
    }

    static final String MODEL_DIR = "/usr/share/pocketsphinx/model/en-us";

    private final Pointer config;
    private Pointer ps;

    PocketSphinx() {
        config = Lib.INSTANCE.cmd_ln_init(null, Lib.INSTANCE.ps_args(), 1,
                "-hmm", MODEL_DIR + "/en-us", "-lm", MODEL_DIR + "/en-us.lm.bin",
                "-dict", MODEL_DIR + "/cmudict-en-us.dict", "-samprate", "16000", "-logfn", "/dev/null", null);
        if (config == null) throw new IllegalStateException("pocketsphinx: bad config");
        ps = Lib.INSTANCE.ps_init(config);
        if (ps == null) throw new IllegalStateException("pocketsphinx: no model at " + MODEL_DIR);
        Lib.INSTANCE.ps_start_utt(ps);
    }

    /** Feeds samples to the running utterance. */
    void process(short[] samples, int n) {
        if (n > 0) Lib.INSTANCE.ps_process_raw(ps, samples, n, 0, 0);
    }

    /** Whether the decoder's voice detector hears speech now. */
    boolean inSpeech() {
        return Lib.INSTANCE.ps_get_in_speech(ps) != 0;
    }

    /** Best hypothesis of the running utterance so far ("" for none). */
    String hypothesis() {
        String hyp = Lib.INSTANCE.ps_get_hyp(ps, new IntByReference());
        return hyp == null ? "" : hyp.trim();
    }

    /** Ends the utterance and returns its final hypothesis; a new utterance begins. */
    String endUtterance() {
        Lib.INSTANCE.ps_end_utt(ps);
        String text = hypothesis();
        Lib.INSTANCE.ps_start_utt(ps);
        return text;
    }

    void free() {
        if (ps != null) {
            Lib.INSTANCE.ps_free(ps);
            Lib.INSTANCE.cmd_ln_free_r(config);
            ps = null;
        }
    }

}
