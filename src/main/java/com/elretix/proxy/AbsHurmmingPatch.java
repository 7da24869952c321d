package com.elretix.proxy;

public abstract class AbsHurmmingPatch {
    public abstract int[] getPatchClassIndex();

    public String getPatchClassDescripter() {
        // Type descriptor of ElreTix in JVM internal form.
        return "Lcom/elretix/ElreTix;";
    }
}
