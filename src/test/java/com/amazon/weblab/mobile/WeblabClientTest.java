/*
 * Exercises the experiment client, a WeblabManager that delegates to WeblabClientImpl, against the
 * local HTTPS assignment service, which allocates T1 at version 7 with triggering allowed for
 * EXP_TEST_1 before each test. Each manager registers three weblabs, uses marketplace
 * A21TJRUUN4KGV and keeps its treatments in a repository under a fresh temporary folder. Tests
 * reach into package-visible state (delegate, repository, stored treatments, updateFuture) to age
 * or lock treatments and watch updates start. Removing a folder from RepositoryFactory.names
 * before building a second manager over it makes that manager build its repository anew, as after
 * a restart.
 */
package com.amazon.weblab.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.robolectric.RuntimeEnvironment;

import com.amazon.identity.auth.device.dataobject.WeblabParser;
import com.amazon.weblab.mobile.model.AssignmentResult;
import com.amazon.weblab.mobile.model.MobileWeblabException;
import com.amazon.weblab.mobile.model.Treatment;
import com.amazon.weblab.mobile.repository.FileRepository;
import com.amazon.weblab.mobile.repository.PersistentWeblabRepository;
import com.amazon.weblab.mobile.repository.RepositoryFactory;
import com.amazon.weblab.mobile.repository.RepositoryType;
import com.amazon.weblab.mobile.service.EndpointResolver;
import com.amazon.weblab.mobile.service.Environment;
import com.amazon.weblab.mobile.service.ServerErrorException;
import com.amazon.weblab.mobile.service.ServiceTreatment;
import com.amazon.weblab.mobile.service.ThrottledException;
import com.amazon.weblab.mobile.settings.CacheType;
import com.amazon.weblab.mobile.settings.ClientSettingsImpl;
import com.amazon.weblab.mobile.settings.Endpoint;
import com.amazon.weblab.mobile.settings.OsName;
import com.amazon.weblab.mobile.settings.ServiceSettingsImpl;
import com.amazon.weblab.mobile.settings.TimeSpan;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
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

/** The experiment client against the stand-in assignment service. */
@RunWith(RobolectricTestRunner.class)
public class WeblabClientTest {
    static final String WEBLAB = "EXP_TEST_1";
    static final String SESSION = "123-4567890-1234567";
    /**
     * Gives each manager its own folder, deleted after each test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    AssignmentService service;

    /**
     * Runs before each test, so every test starts with EXP_TEST_1 allocated as T1 and the EU URL
     * pointing at a new server.
     */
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
        settings.addWeblab("EXP_QUIET_2", "C");
        // Registered with a name that the client rejects, so its trigger future fails.
        settings.addWeblab("bad-name", "C_BAD");
        // The one-minute span is what the TTL case in expiredTreatmentAsksForAnUpdate outruns by
        // aging a stored timestamp 61 seconds.
        ServiceSettingsImpl serviceSettings = new ServiceSettingsImpl(new TimeSpan(1, TimeUnit.MINUTES), 1, 1, mode,
                Endpoint.PROD, false, false, type, dir.getPath());
        return new WeblabManager(settings, serviceSettings, session, "A21TJRUUN4KGV", null,
                RuntimeEnvironment.getApplication());
    }

    WeblabManager manager() throws Exception {
        // CacheType.NONE never starts an update on lookup, so these tests control updates through
        // updateAsync.
        return manager(tmp.newFolder(), SESSION, RepositoryType.FILE, CacheType.NONE);
    }

    static PendingTreatment treatment(WeblabClient client, String weblab) {
        return (PendingTreatment) client.getTreatmentSource(weblab).getTreatment();
    }

    static WeblabClientImpl impl(WeblabManager manager) {
        return (WeblabClientImpl) manager.delegate;
    }

    static PersistentWeblabRepository repository(WeblabManager manager) {
        return (PersistentWeblabRepository) impl(manager).repository;
    }

    /**
     * Returns the cause of a failed future; a future that completes normally is itself a test
     * failure.
     */
    static Throwable failure(Future<?> future) throws InterruptedException {
        try {
            future.get();
        } catch (ExecutionException e) {
            return e.getCause();
        }
        throw new AssertionError("future did not fail");
    }

    /**
     * With nothing fetched yet, a registered weblab answers its registered default and its trigger
     * resolves OVERRIDDEN without reaching the service.
     */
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
            // Names never registered in the settings are refused outright.
            manager.getTreatmentSource("NOT_REGISTERED_1");
            fail();
        } catch (IllegalStateException expected) {
        }
        assertTrue(service.triggers.isEmpty());
    }

    /**
     * One update stores the served assignment and writes the repository's backup file.
     */
    @Test
    public void updateServesAssignmentAndRecordsTriggerOnce() throws Exception {
        WeblabManager manager = manager();
        assertTrue(impl(manager).updateAsync().get());
        assertTrue(((FileRepository) repository(manager).storage).backupFile.exists());
        PendingTreatment pending = treatment(manager, WEBLAB);
        assertEquals("T1", pending.treatment);
        assertEquals(AssignmentResult.SUCCESSFUL, pending.trigger.get());
        // A second lookup still reports SUCCESSFUL, yet the service records the trigger only once.
        assertEquals(AssignmentResult.SUCCESSFUL, treatment(manager, WEBLAB).trigger.get());
        assertEquals("[EXP_TEST_1=T1]", service.triggers.toString());
    }

    /**
     * After the service moves the allocation to T2 version 8, the trigger for T1 gets the
     * allocated assignment back and is rejected as a mismatch.
     */
    @Test
    public void mismatchIsCorrectedOnceTheTenMinuteHoldHasPassed() throws Exception {
        WeblabManager manager = manager();
        impl(manager).updateAsync().get();
        service.allocate(WEBLAB, "T2", "8", true);
        assertEquals(AssignmentResult.REJECTED_FOR_ALLOCATION_MISMATCH, treatment(manager, WEBLAB).trigger.get());
        PendingTreatment held = treatment(manager, WEBLAB);
        // Within the hold the stored treatment stays T1 despite the rejection.
        assertEquals("T1", held.treatment);
        assertEquals(AssignmentResult.REJECTED_FOR_ALLOCATION_MISMATCH, held.trigger.get());
        // Aging the stored treatment by 11 minutes puts it past the ten-minute hold; the next
        // mismatch then replaces it, so the lookup after that answers T2.
        repository(manager).treatments.get(WEBLAB).dateModified -= 11 * 60_000L;
        assertEquals(AssignmentResult.REJECTED_FOR_ALLOCATION_MISMATCH, treatment(manager, WEBLAB).trigger.get());
        assertEquals("T2", treatment(manager, WEBLAB).treatment);
    }

    @Test
    public void untriggerableAndLockedTreatmentsAreNotSent() throws Exception {
        // Allocated with triggering disallowed, so its trigger resolves OVERRIDDEN and is never
        // sent.
        service.allocate("EXP_QUIET_2", "T3", "1", false);
        WeblabManager manager = manager();
        impl(manager).updateAsync().get();
        PendingTreatment quiet = treatment(manager, "EXP_QUIET_2");
        assertEquals("T3", quiet.treatment);
        assertEquals(AssignmentResult.OVERRIDDEN, quiet.trigger.get());
        // A treatment marked as overridden locally resolves OVERRIDDEN_LOCALLY and is not sent
        // either.
        repository(manager).treatments.get(WEBLAB).overridden = true;
        assertEquals(AssignmentResult.OVERRIDDEN_LOCALLY, treatment(manager, WEBLAB).trigger.get());
        assertTrue(service.triggers.isEmpty());
    }

    @Test
    public void storedTreatmentsSurviveARestartOfTheSameSessionOnly() throws Exception {
        // For every repository type, a rebuilt manager with the same session reads T1 back, while
        // one with a different session answers the default C.
        for (RepositoryType type : RepositoryType.values()) {
            File dir = tmp.newFolder();
            impl(manager(dir, SESSION, type, CacheType.NONE)).updateAsync().get();
            RepositoryFactory.names.remove(dir.getPath());
            assertEquals(type.name(), "T1", treatment(manager(dir, SESSION, type, CacheType.NONE), WEBLAB).treatment);
            RepositoryFactory.names.remove(dir.getPath());
            assertEquals(type.name(), "C", treatment(manager(dir, "999-0000000-0000001", type, CacheType.NONE), WEBLAB).treatment);
        }
    }

    @Test
    public void treatmentsCompareByValueAndStoredOnesClone() throws Exception {
        Treatment served = new Treatment(WEBLAB, "T1", "7", 1L, 2L, false, 5L);
        // Treatments that differ only in the fifth argument are unequal, so equality covers that
        // field.
        assertNotEquals(served, new Treatment(WEBLAB, "T1", "7", 1L, 3L, false, 5L));
        assertNotEquals(served, new Treatment(WEBLAB));
        File dir = tmp.newFolder();
        impl(manager(dir, SESSION, RepositoryType.LAZY, CacheType.NONE)).updateAsync().get();
        RepositoryFactory.names.remove(dir.getPath());
        // A LAZY repository rebuilt from disk must yield a treatment whose clone equals it and
        // hashes the same.
        Treatment stored = repository(manager(dir, SESSION, RepositoryType.LAZY, CacheType.NONE)).treatments.get(WEBLAB);
        Treatment copy = (Treatment) stored.clone();
        assertEquals("T1", copy.getTreatment());
        assertEquals(copy, stored);
        assertEquals(copy.hashCode(), stored.hashCode());
    }

    @Test
    public void brokenPrimaryFileFallsBackOrResets() throws Exception {
        File dir = tmp.newFolder();
        File file = new File(dir, "test-client");
        impl(manager(dir, SESSION, RepositoryType.LAZY, CacheType.NONE)).updateAsync().get();
        // indented JSON: the lazy byte scanner cannot read it, the JSON reader can
        Files.writeString(file.toPath(), new JSONObject(Files.readString(file.toPath())).toString(2));
        // With indented JSON on disk, the LAZY type falls back to a FileRepository and still reads
        // T1.
        RepositoryFactory.names.remove(dir.getPath());
        WeblabManager lazy = manager(dir, SESSION, RepositoryType.LAZY, CacheType.NONE);
        assertEquals(FileRepository.class, repository(lazy).storage.getClass());
        assertEquals("T1", treatment(lazy, WEBLAB).treatment);
        Files.writeString(file.toPath(), "{broken");
        RepositoryFactory.names.remove(dir.getPath());
        // A file that is not valid JSON leaves the FILE repository empty, so the lookup answers
        // the default C.
        assertEquals("C", treatment(manager(dir, SESSION, RepositoryType.FILE, CacheType.NONE), WEBLAB).treatment);
    }

    @Test
    public void serverErrorBacksOffAndThrottlingWaitsOutItsWindow() throws Exception {
        WeblabClientImpl client = impl(manager());
        service.failNext(503);
        // The 503 fails the update with ServerErrorException; a retry right after is refused by
        // the backoff policy.
        assertTrue(failure(client.updateAsync()) instanceof ServerErrorException);
        assertTrue(failure(client.updateAsync()).getMessage().startsWith("BackoffPolicy"));
        // 62 seconds later the backoff has passed and the update succeeds.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(62));
        assertTrue(client.updateAsync().get());
        service.failNext(429);
        assertTrue(failure(client.updateAsync()) instanceof ThrottledException);
        ShadowSystemClock.advanceBy(Duration.ofMinutes(59));
        // 59 minutes after the 429 the throttle window still refuses; at 120 minutes in total it
        // has closed.
        assertTrue(failure(client.updateAsync()).getMessage().startsWith("ThrottleWindowPolicy"));
        ShadowSystemClock.advanceBy(Duration.ofMinutes(61));
        assertTrue(client.updateAsync().get());
    }

    @Test
    public void expiredTreatmentAsksForAnUpdate() throws Exception {
        WeblabManager none = manager();
        none.getTreatmentSource(WEBLAB);
        // With CacheType.NONE a lookup never starts an update.
        assertNull(impl(none).updateFuture);

        File dir = tmp.newFolder();
        WeblabManager saved = manager(dir, SESSION, RepositoryType.FLATBUFFERS, CacheType.TTL);
        Future<Boolean> update = impl(saved).updateAsync();
        update.get();
        saved.getTreatmentSource(WEBLAB);
        // Straight after an update, a TTL lookup reuses the finished future rather than starting
        // another.
        assertSame(update, impl(saved).updateFuture);
        repository(saved).treatments.get(WEBLAB).timestamp -= 61_000L;
        // Saving writes the aged timestamp to disk so the rebuilt manager reads it as expired.
        repository(saved).save();
        RepositoryFactory.names.remove(dir.getPath());
        WeblabManager ttl = manager(dir, SESSION, RepositoryType.FLATBUFFERS, CacheType.TTL);
        ttl.getTreatmentSource(WEBLAB);
        // The stored treatment is 61 seconds old, past the one-minute span, so the lookup starts
        // an update.
        assertNotNull(impl(ttl).updateFuture);

        WeblabManager auto = manager(tmp.newFolder(), SESSION, RepositoryType.FILE, CacheType.AUTO);
        // With AUTO, the first lookup on an empty repository starts an update.
        auto.getTreatmentSource(WEBLAB);
        update = impl(auto).updateFuture;
        update.get();
        auto.getTreatmentSource(WEBLAB);
        assertSame(update, impl(auto).updateFuture);
        // Moving the suggested expiration into the past makes the next lookup start a new update.
        repository(auto).treatments.get(WEBLAB).suggestedExpiration = System.currentTimeMillis() - 1;
        auto.getTreatmentSource(WEBLAB);
        assertNotSame(update, impl(auto).updateFuture);
    }

    @Test
    public void settingsValidateAndMarketplacesResolveToRegionUrls() throws Exception {
        EndpointResolver resolver = new EndpointResolver();
        // The EU marketplace resolves to the service because start set the EU primary URL.
        assertEquals(service.url(), resolver.resolveEndpoint("A21TJRUUN4KGV", Endpoint.PROD));
        assertEquals("secondary.na.example/api", resolver.resolveEndpoint("ATVPDKIKX0DER", Endpoint.secondary));
        assertThrows(IllegalStateException.class, () -> resolver.resolveEndpoint("A_UNKNOWN", Endpoint.PROD));

        assertThrows(IllegalArgumentException.class,
                () -> new ClientSettingsImpl("id", "app", "1.0-beta", OsName.ANDROID, "35", Environment.PROD));
        ClientSettingsImpl settings = new ClientSettingsImpl("id", "app", "1.0", OsName.ANDROID, "35", Environment.PROD);
        // 3000 weblabs are accepted; the 3001st is refused.
        for (int i = 0; i < 3000; i++) {
            settings.addWeblab("W_" + i, "C");
        }
        assertThrows(WeblabStateException.class, () -> settings.addWeblab("W_3000", "C"));
        // This name is still accepted after the limit has been reached.
        settings.addWeblab("MBM_AUTOMATION_140447", "C");
        // The repository directory must exist.
        assertThrows(IllegalArgumentException.class, () -> new ServiceSettingsImpl(ServiceSettingsImpl.DEFAULT_DURATION,
                1, 1, CacheType.AUTO, Endpoint.PROD, false, false, RepositoryType.FILE, "/no/such/dir"));
        assertThrows(IllegalArgumentException.class, () -> new TimeSpan(-1, TimeUnit.SECONDS));
        assertEquals(120, new TimeSpan(2, TimeUnit.MINUTES).getDuration(TimeUnit.SECONDS));
    }

    @Test
    public void parserMapsAssignmentsAndKeepsInvalidWeblabsWithoutTreatment() throws Exception {
        // Assignments map to treatment, version and may-trigger; the number 42 comes back as the
        // text "42".
        Map<String, ServiceTreatment> parsed = WeblabParser.parseWeblabs("{\"Assignments\":{\"A_1\":{\"MayTrigger\":true,"
                + "\"Treatment\":\"T1\",\"AllocationVersion\":42}},\"InvalidWeblabs\":{\"B_2\":\"unknown\"}}");
        ServiceTreatment assigned = parsed.get("A_1");
        assertEquals("T1 42 true", assigned.treatment + " " + assigned.version + " " + assigned.mayTrigger);
        // Invalid weblabs keep an entry, but with no treatment.
        assertNull(parsed.get("B_2").treatment);
        // An assignment without its fields makes parsing fail with IOException.
        assertThrows(IOException.class, () -> WeblabParser.parseWeblabs("{\"Assignments\":{\"A_1\":{}},\"InvalidWeblabs\":{}}"));
    }
}
