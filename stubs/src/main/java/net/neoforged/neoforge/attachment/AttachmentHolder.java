// Stand-in for the host (NeoForge): stores attachments in a map; synced types go through syncHook.
package net.neoforged.neoforge.attachment;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiConsumer;

public abstract class AttachmentHolder implements IAttachmentHolder {
    /** Host hook: called when a type with a sync codec changes on this holder (set by the network stand-in). */
    public static volatile BiConsumer<IAttachmentHolder, AttachmentType<?>> syncHook = (holder, type) -> { };
    private final Map<AttachmentType<?>, Object> attachments = Collections.synchronizedMap(new IdentityHashMap<>());

    @Override public boolean hasData(AttachmentType<?> type) { return attachments.containsKey(type); }

    @SuppressWarnings("unchecked")
    public <T> T getData(AttachmentType<T> type) {
        return (T) attachments.computeIfAbsent(type, t -> type.createDefault(this));
    }

    @SuppressWarnings("unchecked")
    public <T> T setData(AttachmentType<T> type, T data) {
        T old = (T) attachments.put(type, Objects.requireNonNull(data));
        syncData(type);
        return old;
    }

    public void syncData(AttachmentType<?> type) { if (type.streamCodec() != null) { syncHook.accept(this, type); } }

    /** Host: a snapshot of the present attachments (for saving and syncing). */
    public Map<AttachmentType<?>, Object> attachmentsView() {
        synchronized (attachments) { return Map.copyOf(attachments); }
    }
}
