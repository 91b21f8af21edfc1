package com.elreto.diplus.camera.fanout.avm;

import static org.junit.Assert.assertEquals;

import com.elreto.diplus.ProgramJoin;
import com.elreto.diplus.service.P2000Service;

import app.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class BirdViewRuntimeTest {

    /** The started host's bird view finds the car's pano calibration in the folder the fisheye calibration reads. */
    @Test(timeout = 60000)
    public void birdViewReadsThePanoCache() throws Exception {
        P2000Service service = ProgramJoin.startHost();
        try {
            File params = new File(AppUtils.rootPath, "vandiplus/cache/pano/params");
            params.mkdirs();
            Files.write(new File(params, "param.txt").toPath(), new byte[] {'1'});
            assertEquals("PI", OemPanoBirdMeshLoader.detectSdkType());
        } finally {
            service.close();
        }
    }
}
