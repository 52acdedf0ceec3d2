package com.amazon.weblab.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.robolectric.RuntimeEnvironment;

import com.amazon.weblab.mobile.model.AssignmentResult;
import com.amazon.weblab.mobile.model.MobileWeblabException;
import com.amazon.weblab.mobile.repository.FileRepository;
import com.amazon.weblab.mobile.repository.PersistentWeblabRepository;
import com.amazon.weblab.mobile.repository.RepositoryFactory;
import com.amazon.weblab.mobile.repository.RepositoryType;
import com.amazon.weblab.mobile.service.EndpointResolver;
import com.amazon.weblab.mobile.service.Environment;
import com.amazon.weblab.mobile.service.ServerErrorException;
import com.amazon.weblab.mobile.service.ThrottledException;
import com.amazon.weblab.mobile.settings.CacheType;
import com.amazon.weblab.mobile.settings.ClientSettingsImpl;
import com.amazon.weblab.mobile.settings.Endpoint;
import com.amazon.weblab.mobile.settings.OsName;
import com.amazon.weblab.mobile.settings.ServiceSettingsImpl;
import com.amazon.weblab.mobile.settings.TimeSpan;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import standin.AndroidHttp;
import standin.AssignmentService;

/** J10-J15: the experiment client against the stand-in assignment service. */
@RunWith(RobolectricTestRunner.class)
public class WeblabClientTest {
    static final String WEBLAB = "EXP_TEST_1";
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    AssignmentService service;

    @Before
    public void start() throws Exception {
        AndroidHttp.install();
        service = new AssignmentService(600);
        service.allocate(WEBLAB, "T1", "7", true);
        EndpointResolver.RegionEndpoints.EU.primaryUrl = service.url();
    }

    @After
    public void stop() {
        service.stop();
    }

    WeblabManager manager(File dir, String session, RepositoryType type, CacheType mode) {
        ClientSettingsImpl settings = new ClientSettingsImpl("test-client", "app", "1.0", OsName.ANDROID, "35", Environment.PROD);
        settings.addWeblab(WEBLAB, "C");
        settings.addWeblab("bad-name", "C_BAD");
        ServiceSettingsImpl serviceSettings = new ServiceSettingsImpl(new TimeSpan(1, TimeUnit.MINUTES), 1, 1, mode,
                Endpoint.PROD, false, false, type, dir.getPath());
        return new WeblabManager(settings, serviceSettings, session, "A21TJRUUN4KGV", null,
                RuntimeEnvironment.getApplication());
    }

    WeblabManager manager() throws Exception {
        return manager(tmp.newFolder(), "123-4567890-1234567", RepositoryType.FILE, CacheType.NONE);
    }

    static PendingTreatment treatment(WeblabClient client, String weblab) {
        return (PendingTreatment) client.getTreatmentSource(weblab).getTreatment();
    }

    static WeblabClientImpl impl(WeblabManager manager) {
        return (WeblabClientImpl) manager.delegate;
    }

    static Throwable failure(Future<?> future) throws InterruptedException {
        try {
            future.get();
        } catch (ExecutionException e) {
            return e.getCause();
        }
        throw new AssertionError("future did not fail");
    }

    @Test
    public void treatmentsBeforeAnyUpdate() throws Exception {
        WeblabManager manager = manager();
        assertEquals("A21TJRUUN4KGV", manager.getMarketplaceId());
        PendingTreatment pending = treatment(manager, WEBLAB);
        assertEquals("C", pending.treatment);
        assertEquals(AssignmentResult.OVERRIDDEN, pending.trigger.get());
        PendingTreatment invalid = treatment(manager, "bad-name");
        assertEquals("C_BAD", invalid.treatment);
        assertTrue(failure(invalid.trigger) instanceof MobileWeblabException);
        try {
            manager.getTreatmentSource("NOT_REGISTERED_1");
            fail();
        } catch (IllegalStateException expected) {
        }
        assertTrue(service.triggers.isEmpty());
    }

    @Test
    public void updateServesAssignmentAndRecordsTriggerOnce() throws Exception {
        WeblabManager manager = manager();
        assertTrue(impl(manager).updateAsync().get());
        assertTrue(((FileRepository) ((PersistentWeblabRepository) impl(manager).repository).storage).backupFile.exists());
        PendingTreatment pending = treatment(manager, WEBLAB);
        assertEquals("T1", pending.treatment);
        assertEquals(AssignmentResult.SUCCESSFUL, pending.trigger.get());
        assertEquals(AssignmentResult.SUCCESSFUL, treatment(manager, WEBLAB).trigger.get());
        assertEquals("[EXP_TEST_1=T1]", service.triggers.toString());
    }
}
