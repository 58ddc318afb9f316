package com.ironsource.adqualitysdk.sdk.adapters;

import com.ironsource.adqualitysdk.sdk.StringFog;

import java.util.ArrayList;

public final class ListenerRegistry {
    public static ListenerRegistry instance;
    public final ArrayList listeners;
    public final ArrayList pendingListeners;
    public final RegistryCallback registryCallback;

    static {
        StringFog.decrypt("", "");
    }
    
    public ListenerRegistry() {
        this.listeners = new ArrayList();
        this.pendingListeners = new ArrayList();
        RegistryCallback registryCallback = new RegistryCallback(this);
        this.registryCallback = registryCallback;
    }
    
    public static synchronized ListenerRegistry getInstance() {
        if (instance == null) {
            instance = new ListenerRegistry();
        }
        return instance;
    }
    
    public final void removeListener(Listener listener) {
        synchronized(this) {
            this.pendingListeners.remove(listener);
            // detach the shared callback once no listener is left
            if (this.pendingListeners.size() == 0) {
                TaskRunner.schedule(new RemoveListenerTask(ManagerSingleton.getInstance(), this.registryCallback));
            }
        }
    }
    
    public final void addListener(Listener listener) {
        synchronized(this) {
            this.pendingListeners.add(listener);
        }
        TaskRunner.schedule(new AddListenerTask(ManagerSingleton.getInstance(), this.registryCallback));
        TaskRunner.schedule(new NotifyListenersTask(this, listener));
    }
}
