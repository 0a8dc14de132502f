package com.renrolix.sdk;

/**
 * A job whose run() goes on a worker thread; while one run is going, startTask starts no other.
 */
public abstract class BaseTask implements Runnable {
    private boolean running = false;

    public synchronized void startTask() {
        if (running) {
            return;
        }
        running = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BaseTask.this.run();
                } finally {
                    synchronized (BaseTask.this) {
                        running = false;
                    }
                }
            }
        }).start();
    }
}
