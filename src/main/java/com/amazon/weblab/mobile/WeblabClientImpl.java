/*
 * Session-scoped weblab client that keeps treatments in a persistent repository and refreshes them
 * from a rate-limited remote service on a background executor. The constructor validates its
 * inputs, initialize builds the executor, lock, cache policy, repository and service, and
 * loadRepository then loads stored state and hands it to syncRepository, which reconciles it with
 * the registered weblabs and the current session. updateAsync runs at most one fetch at a time and
 * writes results through updateRepository, which updates under the write lock and saves under the
 * read lock. getTreatmentSource returns TreatmentHandle objects for registered weblabs, storing a
 * default entry first when the repository has none.
 */
package com.amazon.weblab.mobile;

import android.content.Context;

import com.amazon.weblab.mobile.metrics.ApplicationContextHolder;
import com.amazon.weblab.mobile.model.MobileWeblabException;
import com.amazon.weblab.mobile.model.OptionalString;
import com.amazon.weblab.mobile.model.SessionKey;
import com.amazon.weblab.mobile.model.Treatment;
import com.amazon.weblab.mobile.repository.FileRepository;
import com.amazon.weblab.mobile.repository.FileWeblabStorage;
import com.amazon.weblab.mobile.repository.FlatBufferRepository;
import com.amazon.weblab.mobile.repository.PersistentWeblabRepository;
import com.amazon.weblab.mobile.repository.RepositoryFactory;
import com.amazon.weblab.mobile.repository.RepositoryType;
import com.amazon.weblab.mobile.repository.WeblabRepository;
import com.amazon.weblab.mobile.service.ClientMarker;
import com.amazon.weblab.mobile.service.WeblabServiceImpl;
import com.amazon.weblab.mobile.service.ratelimiter.RateLimitedWeblabService;
import com.amazon.weblab.mobile.cache.AbsoluteExpiryPolicy;
import com.amazon.weblab.mobile.cache.CacheListener;
import com.amazon.weblab.mobile.cache.CachePolicyListener;
import com.amazon.weblab.mobile.cache.NoOpCachePolicy;
import com.amazon.weblab.mobile.cache.TtlCachePolicy;
import com.amazon.weblab.mobile.settings.ClientSettings;
import com.amazon.weblab.mobile.settings.ClientSettingsImpl;
import com.amazon.weblab.mobile.settings.CacheType;
import com.amazon.weblab.mobile.settings.RepositoryProvider;
import com.amazon.weblab.mobile.settings.ServiceSettings;
import com.amazon.weblab.mobile.settings.ServiceSettingsImpl;
import com.amazon.weblab.mobile.settings.TimeSpan;
import com.amazon.weblab.mobile.utils.TestUtils;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class WeblabClientImpl implements WeblabClient {
    public WeblabRepository repository;
    public ClientSettings clientSettings;
    public ServiceSettings serviceSettings;
    public SessionKey sessionKey;
    public OptionalString directedId;
    /**
     * Consulted before the repository in getTreatmentSource; its entries are returned without
     * taking the lock.
     */
    public ConcurrentHashMap<String, Treatment> memoryTreatments;
    public ExecutorService executor;
    public com.amazon.weblab.mobile.service.WeblabClient service;
    /**
     * Created fair in initialize; the write lock guards repository updates, the read lock guards
     * saves, treatment reads and the session key read by each background fetch.
     */
    public ReentrantReadWriteLock lock;
    /**
     * Assigned in synchronized updateAsync; volatile makes the latest task visible to threads that
     * read it outside that method.
     */
    public volatile Future<Boolean> updateFuture;

    /**
     * Handed to WeblabServiceImpl as its ClientMarker, giving the service a reference back to this
     * client.
     */
    public class ServiceCallbackBridge implements ClientMarker {
        public final WeblabClientImpl client = WeblabClientImpl.this;

        public ServiceCallbackBridge() {
        }
    }

    /**
     * Registered as the cache policy's listener in initialize, with a reference back to this
     * client.
     */
    public class CacheCallbackBridge implements CachePolicyListener {
        public final WeblabClientImpl client = WeblabClientImpl.this;

        public CacheCallbackBridge() {
        }
    }

    /**
     * Arguments are checked in order, so with several bad ones the first message wins. settings is
     * not checked here, and a null one first fails with a NullPointerException when initialize
     * reads its fields.
     */
    public WeblabClientImpl(ClientSettings settings, ServiceSettings config, String sessionId, String marketplaceId, String directedId, Context context) {
        if (config == null) {
            throw new IllegalArgumentException("config can't be null");
        } else if (sessionId == null || sessionId.isEmpty()) {
            throw new IllegalArgumentException("sessionId can't be null nor empty");
        } else if (marketplaceId == null || marketplaceId.isEmpty()) {
            throw new IllegalArgumentException("marketplaceId can't be null nor empty");
        } else {
            this.sessionKey = new SessionKey(sessionId, marketplaceId);
            this.directedId = new OptionalString(directedId);
            this.clientSettings = settings;
            this.serviceSettings = config;
            ApplicationContextHolder.setContext(context);
            // initialize must run before loadRepository, which casts and reads the repository and
            // settings that initialize creates.
            initialize();
            loadRepository(getStorageType());
            // The first background fetch starts here only when isOffline() returns true; otherwise
            // nothing is fetched until updateAsync is called.
            if (((ServiceSettingsImpl) config).isOffline()) {
                updateAsync();
            }
        }
    }

    public final void initialize() {
        CacheListener cachePolicy;
        CacheCallbackBridge cacheCallbackBridge = new CacheCallbackBridge();
        // Core size 0 with an unbounded queue: ThreadPoolExecutor then starts a thread only when
        // none is running, so tasks run one at a time on a single thread that exits after 5000 ms
        // idle. maxRetries must be at least 1, or the constructor throws IllegalArgumentException.
        this.executor = new ExceptionLoggingExecutor(0, ((ServiceSettingsImpl) this.serviceSettings).maxRetries, 5000L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(), ((ClientSettingsImpl) this.clientSettings).identifier);
        // Fair mode grants the lock roughly in arrival order, so a waiting writer is not starved
        // by a stream of readers.
        this.lock = new ReentrantReadWriteLock(true);
        this.memoryTreatments = new ConcurrentHashMap<>();
        CacheType cacheType = ((ServiceSettingsImpl) this.serviceSettings).mode;
        TimeSpan duration = ((ServiceSettingsImpl) this.serviceSettings).duration;
        // Chosen by ordinal, so this depends on CacheType's declaration order: 0 gives a no-op
        // policy, 1 a TTL policy over duration, 2 absolute expiry; any other constant throws
        // UnsupportedOperationException.
        switch (cacheType.ordinal()) {
            case 0:
                cachePolicy = new NoOpCachePolicy();
                break;
            case 1:
                cachePolicy = new TtlCachePolicy(duration);
                break;
            case 2:
                cachePolicy = new AbsoluteExpiryPolicy();
                break;
            default:
                throw new UnsupportedOperationException(cacheType + " is not supported");
        }
        cachePolicy.setListener(cacheCallbackBridge);
        RepositoryType repositoryType = this.serviceSettings instanceof RepositoryProvider ? ((RepositoryProvider) this.serviceSettings).getRepository() : RepositoryType.FILE;
        String directory = ((ServiceSettingsImpl) this.serviceSettings).directory;
        String identifier = ((ClientSettingsImpl) this.clientSettings).identifier;
        // RepositoryFactory.names is a shared set of claimed directories, so a second client over
        // the same directory throws here; each case below claims the directory before building its
        // repository.
        if (RepositoryFactory.names.contains(directory)) {
            throw new RuntimeException(String.format("The %s it is in use by another repository", directory));
        }
        // The fallback is the repository used when loading the primary one fails
        switch (repositoryType.ordinal()) {
            // Ordinal 0 builds a plain file repository with no fallback, so loadWithRetry does not
            // retry a failed load.
            case 0:
                RepositoryFactory.names.add(directory);
                this.repository = new PersistentWeblabRepository(cachePolicy, new FileRepository(directory, identifier), identifier);
                break;
            // Ordinals 1 and 2 use other storage for the primary and a FileRepository over the
            // same directory and identifier as fallback, which loadWithRetry switches to if the
            // primary fails to load. Both share the one cache policy.
            case 1:
                RepositoryFactory.names.add(directory);
                PersistentWeblabRepository lazyRepository = new PersistentWeblabRepository(cachePolicy, new FileWeblabStorage(directory, identifier), identifier);
                lazyRepository.fallback = new PersistentWeblabRepository(cachePolicy, new FileRepository(directory, identifier), identifier);
                this.repository = lazyRepository;
                break;
            case 2:
                RepositoryFactory.names.add(directory);
                PersistentWeblabRepository flatbufferRepository = new PersistentWeblabRepository(cachePolicy, new FlatBufferRepository(directory, identifier), identifier);
                flatbufferRepository.fallback = new PersistentWeblabRepository(cachePolicy, new FileRepository(directory, identifier), identifier);
                this.repository = flatbufferRepository;
                break;
            default:
                throw new RuntimeException(String.format("The %s is not supported", repositoryType.toString()));
        }
        ServiceCallbackBridge serviceCallbackBridge = new ServiceCallbackBridge();
        WeblabServiceImpl weblabServiceImpl = new WeblabServiceImpl(this.clientSettings, this.serviceSettings, serviceCallbackBridge);
        String serviceIdentifier = ((ClientSettingsImpl) this.clientSettings).identifier;
        // Remote calls go through RateLimitedWeblabService, which wraps the real service with its
        // default policies.
        this.service = new RateLimitedWeblabService(weblabServiceImpl, RateLimitedWeblabService.createDefaultPolicies(), serviceIdentifier);
    }

    /**
     * Decides cacheHit for syncRepository: true only when stored state loads and its session
     * equals this client's. With no backup file, a different session or a failed load it is false,
     * and syncRepository then resets whatever its second argument is, so only the matching-session
     * call depends on loggingEnabled.
     */
    public final void loadRepository(RepositoryType repositoryType) {
        if (!((FileRepository) ((PersistentWeblabRepository) this.repository).storage).backupFile.exists()) {
            syncRepository(false, ((ServiceSettingsImpl) this.serviceSettings).loggingEnabled, repositoryType);
            return;
        }
        try {
            loadWithRetry(0);
            if (!this.sessionKey.equals(((PersistentWeblabRepository) this.repository).sessionInfo)) {
                syncRepository(false, ((ServiceSettingsImpl) this.serviceSettings).offlineMode, repositoryType);
                return;
            }
            syncRepository(true, ((ServiceSettingsImpl) this.serviceSettings).loggingEnabled, repositoryType);
        } catch (MobileWeblabException e) {
            syncRepository(false, ((ServiceSettingsImpl) this.serviceSettings).loggingEnabled, repositoryType);
        }
    }

    /**
     * Recursive retry: attempt 0 loads the current repository; on failure this.repository is
     * replaced by its fallback and attempt 1 loads that. With no fallback the error is rethrown
     * wrapped, and any attempt above 1 throws, capping the chain. The swap is kept even if the
     * fallback also fails.
     */
    public final void loadWithRetry(int attempt) throws MobileWeblabException {
        if (attempt <= 1) {
            try {
                ((PersistentWeblabRepository) this.repository).load();
            } catch (MobileWeblabException e) {
                WeblabRepository serializedRepository = ((PersistentWeblabRepository) this.repository).fallback;
                if (serializedRepository == null) {
                    throw new MobileWeblabException(e);
                }
                this.repository = serializedRepository;
                loadWithRetry(attempt + 1);
            }
        } else {
            throw new MobileWeblabException("Retried too many times in repository");
        }
    }

    /**
     * Default entry for a weblab with nothing stored: uses the treatment value registered in
     * client settings, the current time and a fixed default version string, with overridden forced
     * false.
     */
    public final Treatment createEntry(String weblabId, String treatment) {
        Treatment entry = new Treatment(weblabId, treatment, "com.amazon.weblab.mobile.version.Default", 0L, 0L, false, System.currentTimeMillis());
        entry.overridden = false;
        return entry;
    }

    /**
     * Results are applied only while sessionKey still equals the key they were fetched for, so a
     * fetch for an older key is dropped without saving. update runs under the write lock, and save
     * follows under the read lock once the write lock is released.
     */
    public final void updateRepository(SessionKey sessionKey, OptionalString directedId, Map<String, Treatment> treatments) throws MobileWeblabException {
        boolean shouldSave = false;
        this.lock.writeLock().lock();
        try {
            if (this.sessionKey.equals(sessionKey)) {
                ((PersistentWeblabRepository) this.repository).update(treatments, directedId);
                shouldSave = true;
            }
        } finally {
            this.lock.writeLock().unlock();
        }
        if (shouldSave) {
            // The read lock keeps other updates out until the save finishes while
            // getTreatmentSource can still read; an exception from save propagates after the
            // unlock.
            this.lock.readLock().lock();
            try {
                ((PersistentWeblabRepository) this.repository).save();
            } finally {
                this.lock.readLock().unlock();
            }
        }
    }

    public RepositoryType getStorageType() {
        return this.serviceSettings instanceof RepositoryProvider ? ((RepositoryProvider) this.serviceSettings).getRepository() : RepositoryType.FILE;
    }

    /**
     * LAZY and FLATBUFFERS only reset when needed and stamp the session and app version;
     * registered weblabs are not seeded here, and getTreatmentSource adds defaults on demand.
     * Other types rebuild every registered weblab's entry and write them back.
     */
    public void syncRepository(boolean cacheHit, boolean offlineMode, RepositoryType type) {
        if (type.equals(RepositoryType.LAZY) || type.equals(RepositoryType.FLATBUFFERS)) {
            if (offlineMode || !cacheHit) {
                ((PersistentWeblabRepository) this.repository).reset();
            }
            SessionKey info = this.sessionKey;
            if (info == null) {
                throw new IllegalArgumentException("info can't be null");
            }
            ((PersistentWeblabRepository) this.repository).sessionInfo = info;
            String applicationVersion = ((ClientSettingsImpl) this.clientSettings).appVersion;
            if (applicationVersion == null || applicationVersion.isEmpty()) {
                throw new IllegalArgumentException("applicationVersion can't be null nor empty");
            }
            ((PersistentWeblabRepository) this.repository).appVersion = applicationVersion;
            return;
        }
        // The map is filled before any reset, so stored treatments carry over even when the
        // repository is cleared. Example: with cacheHit true and weblab A stored but B not, A
        // keeps its stored entry with a new timestamp, B gets a default, and both are written
        // after the reset.
        Map<String, Treatment> treatments = new HashMap<>();
        for (Map.Entry<String, String> weblabEntry : Collections.unmodifiableMap(((ClientSettingsImpl) this.clientSettings).weblabs).entrySet()) {
            if (!((PersistentWeblabRepository) this.repository).treatments.containsKey(weblabEntry.getKey()) || !cacheHit) {
                treatments.put(weblabEntry.getKey(), createEntry(weblabEntry.getKey(), weblabEntry.getValue()));
            } else {
                Treatment treatment = ((PersistentWeblabRepository) this.repository).getTreatment(weblabEntry.getKey());
                treatment.timestamp = Calendar.getInstance().getTimeInMillis();
                treatments.put(weblabEntry.getKey(), treatment);
            }
        }
        if (offlineMode) {
            ((PersistentWeblabRepository) this.repository).reset();
        } else if (!cacheHit) {
            ((PersistentWeblabRepository) this.repository).reset();
        }
        SessionKey info = this.sessionKey;
        if (info == null) {
            throw new IllegalArgumentException("info can't be null");
        }
        ((PersistentWeblabRepository) this.repository).sessionInfo = info;
        String applicationVersion = ((ClientSettingsImpl) this.clientSettings).appVersion;
        // Validated after the reset, so a missing app version throws with the repository already
        // cleared.
        if (applicationVersion == null || applicationVersion.isEmpty()) {
            throw new IllegalArgumentException("applicationVersion can't be null nor empty");
        }
        ((PersistentWeblabRepository) this.repository).appVersion = applicationVersion;
        ((PersistentWeblabRepository) this.repository).update(treatments, this.directedId);
    }

    @Override
    public String getMarketplaceId() {
        return this.sessionKey.marketplace;
    }

    /**
     * At most one fetch is in flight: a call while the previous Future is unfinished returns that
     * same Future instead of submitting another. An exception from a fetch or a save ends the loop
     * and surfaces from Future.get as an ExecutionException.
     */
    public synchronized Future<Boolean> updateAsync() {
        if (this.updateFuture == null || this.updateFuture.isDone()) {
            if (TestUtils.isTestMode()) {
                String.format(Locale.US, "updateAsync:enqueued - parameters: directedId=%s, sessionId=%s, marketplaceId=%s ", this.directedId.value, this.sessionKey.session, this.sessionKey.marketplace);
            }
            this.updateFuture = this.executor.submit(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    WeblabClientImpl weblabClientImpl = WeblabClientImpl.this;
                    if (TestUtils.isTestMode()) {
                        String.format(Locale.US, "updateImpl:start - parameters: directedId=%s, sessionId=%s, marketplaceId=%s ", weblabClientImpl.directedId.value, weblabClientImpl.sessionKey.session, weblabClientImpl.sessionKey.marketplace);
                    }
                    weblabClientImpl.lock.readLock().lock();
                    // The session key is captured once under the read lock; every pass fetches for
                    // it, and updateRepository discards the results if the client's key has since
                    // changed.
                    SessionKey currentSessionKey = weblabClientImpl.sessionKey;
                    weblabClientImpl.lock.readLock().unlock();
                    int size;
                    // Fetch again while weblabs were registered during the fetch
                    do {
                        // The count is taken before the fetch; if weblabs are registered
                        // meanwhile, the count differs at the loop test and another full fetch
                        // runs. Only the count is compared, not the ids.
                        size = Collections.unmodifiableMap(((ClientSettingsImpl) weblabClientImpl.clientSettings).weblabs).size();
                        OptionalString currentDirectedId = new OptionalString(weblabClientImpl.directedId.value);
                        Map<String, Treatment> assignments = weblabClientImpl.service.fetchAssignments(currentSessionKey, currentDirectedId, Collections.unmodifiableMap(((ClientSettingsImpl) weblabClientImpl.clientSettings).weblabs).keySet()).assignments;
                        weblabClientImpl.updateRepository(currentSessionKey, currentDirectedId, assignments);
                    } while (size != Collections.unmodifiableMap(((ClientSettingsImpl) weblabClientImpl.clientSettings).weblabs).size());
                    TestUtils.isTestMode();
                    return true;
                }
            });
        } else if (TestUtils.isTestMode()) {
            String.format(Locale.US, "updateAsync:already in flight - parameters: directedId=%s, sessionId=%s, marketplaceId=%s ", this.directedId.value, this.sessionKey.session, this.sessionKey.marketplace);
        }
        return this.updateFuture;
    }

    @Override
    public TreatmentSource getTreatmentSource(final String weblabId) throws IllegalArgumentException, IllegalStateException {
        // Checks run in order: null, then empty, then registration in clientSettings.weblabs; an
        // unregistered id throws IllegalStateException.
        if (weblabId == null) {
            throw new IllegalArgumentException("weblabName can't be null");
        } else if (weblabId.isEmpty()) {
            throw new IllegalArgumentException("weblabName can't be empty");
        } else if (Collections.unmodifiableMap(((ClientSettingsImpl) this.clientSettings).weblabs).containsKey(weblabId)) {
            // An in-memory treatment takes precedence and is returned without touching the
            // repository or the lock.
            Treatment memoryTreatment = this.memoryTreatments.get(weblabId);
            if (memoryTreatment != null) {
                return new TreatmentHandle(memoryTreatment, this.sessionKey, this.directedId, this.executor, this.service, ((ClientSettingsImpl) this.clientSettings).identifier);
            }
            // The default entry is built outside the lock after an unlocked check, which keeps the
            // common stored case free of the write lock.
            if (!((PersistentWeblabRepository) this.repository).treatments.containsKey(weblabId)) {
                Map<String, Treatment> defaultTreatment = new HashMap<>();
                defaultTreatment.put(weblabId, createEntry(weblabId, Collections.unmodifiableMap(((ClientSettingsImpl) this.clientSettings).weblabs).get(weblabId)));
                this.lock.writeLock().lock();
                try {
                    // Checked again under the lock, so an update that stored it meanwhile is kept.
                    if (!((PersistentWeblabRepository) this.repository).treatments.containsKey(weblabId)) {
                        ((PersistentWeblabRepository) this.repository).update(defaultTreatment, this.directedId);
                    }
                } finally {
                    this.lock.writeLock().unlock();
                }
            }
            // Read under the read lock so it cannot interleave with an update's write; the handle
            // gets the client's current session key, directed id, executor and rate-limited
            // service.
            this.lock.readLock().lock();
            try {
                Treatment storedTreatment = ((PersistentWeblabRepository) this.repository).getTreatment(weblabId);
                return new TreatmentHandle(storedTreatment, this.sessionKey, this.directedId, this.executor, this.service, ((ClientSettingsImpl) this.clientSettings).identifier);
            } finally {
                this.lock.readLock().unlock();
            }
        } else {
            throw new IllegalStateException("No registered weblab for " + weblabId);
        }
    }
}
