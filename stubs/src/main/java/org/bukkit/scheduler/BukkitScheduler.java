// Stand-in for Bukkit's scheduler: its timers run on the main thread, which calls tick() once a tick.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {

    private final List<Runnable> timers = new ArrayList<>();
    private long ticks;

    public void runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        long[] next = {ticks + delay};
        timers.add(() -> {
            if (ticks < next[0]) return;
            next[0] += period;
            task.run();
        });
    }

    public void tick() {
        ticks++;
        timers.forEach(Runnable::run);
    }
}
