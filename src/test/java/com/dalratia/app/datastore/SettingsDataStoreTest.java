package com.dalratia.app.datastore;

import static org.junit.Assert.assertEquals;

import androidx.datastore.core.DataStore;
import androidx.datastore.core.DataStoreFactory;
import com.dalratia.app.ApplicationImpl;
import com.dalratia.app.pipeline.PipelineMode;
import java.io.File;
import java.nio.file.Files;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.flow.FlowKt;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// A sandbox of its own, so SettingsDataStore (a process-wide object) opens its file in this test's
// files dir. Only one test here for the same reason.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.dalratia.app.datastore")
public class SettingsDataStoreTest {
    @Test
    public void settingWrittenIsReadBackByANewStore() throws Exception {
        SettingsDataStore.INSTANCE.setDataProcessingMode(PipelineMode.PRIVATE_MODE);
        SettingsDataStore.INSTANCE.setScamProtectionMode(ScamProtectionMode.HOLD);
        // a second store may not open the same file, so it reads a copy of it
        File dir = new File(ApplicationImpl.getAppContext().getFilesDir(), "datastore");
        File copy = new File(dir, "settings_copy");
        Files.copy(new File(dir, "settings").toPath(), copy.toPath());
        DataStore<SettingsData> store = DataStoreFactory.INSTANCE.create(new SettingsDataSerializer(), () -> copy);
        SettingsData read = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> FlowKt.first(store.getData(), c));
        assertEquals(PipelineMode.PRIVATE_MODE.value, read.getDataProcessingMode());
        assertEquals(ScamProtectionMode.HOLD, ScamProtectionMode.fromValue(read.getScamDetectionMode()));
    }
}
