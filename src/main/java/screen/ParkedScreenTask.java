package screen;


public final class ParkedScreenTask implements Runnable {
    public final int kind;
    public final ParkedScreenController owner;
    public final ParkedScreenController.Request request;

    @Override
    public final void run() {
        // 0: begin showing, 1: show after wake-up, 2: preparation timeout, other: display time over
        switch (kind) {
            case 0 -> owner.beginShow(request);
            case 1 -> {
                if (owner.isCurrent(request)) {
                    ParkedScreenController.Host screen = owner.screen;
                    // State 0 means the screen is still off after the wake lock was taken one
                    // second earlier.
                    if (screen.getScreenState() == 0) {
                        screen.notifyUser("熄火亮屏失败：屏幕仍处于关闭状态");
                        owner.finish(request.requestId, true);
                    } else if (owner.isCurrent(request)) {
                        long handle = request.requestId;
                        // The request id doubles as the remote handle, so finish can later match
                        // and clear it.
                        if (!screen.acquireRemote(request.command.seconds, handle)) {
                            screen.notifyUser("熄火亮屏失败：临时关屏阻止失效");
                            owner.finish(request.requestId, true);
                        } else {
                            // Kind 3 falls to default, which ends the request once the display
                            // time runs out.
                            owner.retryTask = owner.scheduler.schedule(
                                    new ParkedScreenTask(owner, request, 3),
                                    (long) request.command.seconds * 1000L);
                            screen.notifyUser("熄火亮屏已显示，持续" + request.command.seconds + "秒"
                                    + (screen.getScreenState() < 0 ? "（背光状态不可确认）" : ""));
                        }
                    }
                }
            }
            case 2 -> {
                // Compared by identity, so a newer request that has replaced this one is left
                // alone.
                if (owner.current == request) {
                    owner.cancelCurrent();
                    owner.screen.notifyUser("熄火亮屏失败：图片或页面准备超时");
                }
            }
            default -> owner.finish(request.requestId, true);
        }
    }

    public ParkedScreenTask(ParkedScreenController owner, ParkedScreenController.Request request, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.request = request;
    }
}
