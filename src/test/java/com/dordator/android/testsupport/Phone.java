package com.dordator.android.testsupport;

import org.robolectric.shadows.ShadowBuild;

/** Build values of a real phone: the app's emulator check passes on them. */
public final class Phone {

    private Phone() {
    }

    public static void buildValues() {
        ShadowBuild.setFingerprint("HUAWEI/ELE-AL00/HWELE:10/HUAWEIELE-AL00/10.1.0.150:user/release-keys");
        ShadowBuild.setModel("ELE-AL00");
        ShadowBuild.setManufacturer("HUAWEI");
        ShadowBuild.setBrand("HUAWEI");
        ShadowBuild.setDevice("HWELE");
        ShadowBuild.setProduct("ELE-AL00");
        ShadowBuild.setHardware("kirin980");
    }
}
