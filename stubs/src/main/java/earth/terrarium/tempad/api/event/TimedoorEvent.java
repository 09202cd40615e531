// Stand-in for Tempad's TimedoorEvent: posted on the game bus when a timedoor opens; a listener
// may make the opening fail with a message.
package earth.terrarium.tempad.api.event;

import com.mojang.authlib.GameProfile;

import earth.terrarium.tempad.common.entity.TimedoorEntity;
import net.minecraft.network.chat.Component;
import net.neoforged.bus.api.Event;

public abstract class TimedoorEvent extends Event {
    private final TimedoorEntity entity;

    protected TimedoorEvent(TimedoorEntity entity) { this.entity = entity; }

    public TimedoorEntity getEntity() { return entity; }

    public static class Open extends TimedoorEvent {
        private final GameProfile opener;
        private Component failure;

        public Open(TimedoorEntity entity, GameProfile opener) {
            super(entity);
            this.opener = opener;
        }

        public GameProfile getOpener() { return opener; }
        public void fail(Component reason) { this.failure = reason; }
        public Component getFailure() { return failure; }
    }
}
