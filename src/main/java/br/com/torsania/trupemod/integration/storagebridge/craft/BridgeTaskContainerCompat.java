/*
 * Resolves by reflection, once during class initialization, which TaskContainer overloads exist.
 * For attach and detach these take either a Network or a StorageNetworkComponent, and for add
 * either a Network or a list of storages. The public methods take both the network and the storage
 * and pass on whichever one the resolved signature expects, through the stored Method objects. If
 * neither form of a method exists, initialization throws ExceptionInInitializerError and the class
 * cannot be used. Reflective failures at call time are rethrown as IllegalStateException.
 */
package br.com.torsania.trupemod.integration.storagebridge.craft;

import com.refinedmods.refinedstorage.api.autocrafting.task.Task;
import com.refinedmods.refinedstorage.api.network.Network;
import com.refinedmods.refinedstorage.api.network.impl.autocrafting.TaskContainer;
import com.refinedmods.refinedstorage.api.network.storage.StorageNetworkComponent;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Compatibilidade entre assinaturas de {@link TaskContainer} em versões da RS.
 * <p>
 * Algumas versões exigem {@code Network}; outras usam {@code StorageNetworkComponent}.
 * Resolução é feita uma vez na inicialização da classe.
 */
public final class BridgeTaskContainerCompat {

    /**
     * Records which argument type the resolved attachAll and detachAll take.
     */
    private enum AttachMode {
        NETWORK,
        STORAGE
    }

    /**
     * Records whether the resolved add takes a Network or a List of storages.
     */
    private enum AddMode {
        NETWORK,
        STORAGES
    }

    private static final AttachMode ATTACH_MODE;
    private static final AddMode ADD_MODE;
    private static final Method ATTACH_ALL;
    private static final Method DETACH_ALL;
    private static final Method ADD;

    static {
        // Locals hold the lookups so that each static final is assigned exactly once, after both
        // branches finish.
        Method attachAll;
        Method detachAll;
        AttachMode attachMode;
        try {
            // The Network form is tried first, so it is used whenever it exists. attachAll and
            // detachAll are resolved as a pair under one mode.
            attachAll = TaskContainer.class.getMethod("attachAll", Network.class);
            detachAll = TaskContainer.class.getMethod("detachAll", Network.class);
            attachMode = AttachMode.NETWORK;
        } catch (NoSuchMethodException missingNetwork) {
            try {
                attachAll = TaskContainer.class.getMethod("attachAll", StorageNetworkComponent.class);
                detachAll = TaskContainer.class.getMethod("detachAll", StorageNetworkComponent.class);
                attachMode = AttachMode.STORAGE;
            } catch (NoSuchMethodException missingStorage) {
                // Both forms are missing, so class initialization fails.
                throw new ExceptionInInitializerError(missingStorage);
            }
        }

        Method add;
        AddMode addMode;
        try {
            add = TaskContainer.class.getMethod("add", Task.class, Network.class);
            addMode = AddMode.NETWORK;
        } catch (NoSuchMethodException missingNetwork) {
            try {
                add = TaskContainer.class.getMethod("add", Task.class, List.class);
                addMode = AddMode.STORAGES;
            } catch (NoSuchMethodException missingStorage) {
                throw new ExceptionInInitializerError(missingStorage);
            }
        }

        ATTACH_MODE = attachMode;
        ADD_MODE = addMode;
        ATTACH_ALL = attachAll;
        DETACH_ALL = detachAll;
        ADD = add;
    }

    private BridgeTaskContainerCompat() {
    }

    public static void attachAll(TaskContainer tasks, Network network, StorageNetworkComponent storage) {
        invokeAttachDetach(ATTACH_ALL, tasks, network, storage);
    }

    public static void detachAll(TaskContainer tasks, Network network, StorageNetworkComponent storage) {
        invokeAttachDetach(DETACH_ALL, tasks, network, storage);
    }

    /**
     * In STORAGES mode the storage is wrapped in a one-element list, and a null storage becomes an
     * empty list. Exceptions thrown inside add arrive as InvocationTargetException and are wrapped
     * in IllegalStateException.
     */
    public static void add(TaskContainer tasks, Task task, Network network, StorageNetworkComponent storage) {
        try {
            if (ADD_MODE == AddMode.NETWORK) {
                ADD.invoke(tasks, task, network);
            } else {
                ADD.invoke(tasks, task, storage == null ? List.of() : List.of(storage));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to register bridge autocraft task.", e);
        }
    }

    /**
     * If the argument the resolved mode needs is null, the call does nothing. For example, in
     * NETWORK mode a null network skips the attach or detach without error.
     */
    private static void invokeAttachDetach(Method method, TaskContainer tasks, Network network,
                                           StorageNetworkComponent storage) {
        try {
            if (ATTACH_MODE == AttachMode.NETWORK) {
                if (network != null) {
                    method.invoke(tasks, network);
                }
            } else {
                if (storage != null) {
                    method.invoke(tasks, storage);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to sync bridge pattern task container.", e);
        }
    }
}
