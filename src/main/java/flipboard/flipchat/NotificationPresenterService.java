/*
 * Posts a system notification for one chat message, started with an intent that carries the
 * message text and the conversation id. onStartCommand looks up the conversation, loads the avatar
 * of its only other participant through bitmapLoader, and zips the conversation and bitmap into a
 * pair. That pair feeds a notification whose tap opens the conversation, and the service stops
 * itself once the chain completes or fails. onBind returns null, so the service works only when
 * started.
 */
package flipboard.flipchat;

import android.app.Service;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.util.Pair;

import flipboard.app.R;
import flipboard.io.BitmapCache;
import flipboard.io.Download;
import flipboard.io.Download$Status;
import flipboard.io.DownloadCache;
import flipboard.io.DownloadTask;
import flipboard.toolbox.rx.PairCreator;
import flipboard.toolbox.rx.SimpleSubscriber;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

public class NotificationPresenterService extends Service {
    /**
     * Wraps one DownloadCache download in an Observable that emits the bitmap loaded from
     * BitmapCache once the download is ready, or an error when it fails, is not found or times
     * out.
     */
    Func1<? super String, ? extends Observable<Bitmap>> bitmapLoader = new Func1<String, Observable<Bitmap>>() {
        @Override
        public Observable<Bitmap> call(final String url) {
            return Observable.create(new Observable.OnSubscribe<Bitmap>() {
                @Override
                public void call(final Subscriber<? super Bitmap> subscriber) {
                    subscriber.onStart();
                    // Enqueued inside the subscribe callback, so nothing downloads until flatMap
                    // subscribes, and each subscription starts its own download.
                    final Download download = DownloadCache.instance.enqueue(url, false, false);
                    // Priority above 25, so the avatar loads off wifi too, as the notification waits for it.
                    download.addObserver(new DownloadTask(50) {
                        @Override
                        public void onMessage(Object source, Object event, Object argument) {
                            // Any other status is ignored, so the subscriber keeps waiting for a
                            // final one.
                            Download$Status status = (Download$Status) event;
                            switch (status) {
                                case Ready: {
                                    Bitmap bitmap = BitmapCache.instance.getDownloadEntry(download, false).load();
                                    subscriber.onNext(bitmap);
                                    // After the one bitmap the task stops listening and the
                                    // download is released, so later status events do not reach
                                    // the subscriber.
                                    download.removeObserver(this);
                                    // source: this task's own download field is null once removed
                                    ((Download) source).release();
                                    break;
                                }
                                case Failed:
                                case NotFound:
                                case Timeout:
                                    // The error travels through zip and flatMap to onError below,
                                    // which stops the service without posting anything.
                                    subscriber.onError(new RuntimeException("Failed to download bitmap"));
                                    download.removeObserver(this);
                                    // source: this task's own download field is null once removed
                                    ((Download) source).release();
                                    break;
                            }
                        }
                    });
                }
            });
        }
    };

    /**
     * The extras keys must match the ones onStartCommand reads back.
     */
    public static Intent createIntent(Context context, String message, String conversationId) {
        Intent i = new Intent(context, NotificationPresenterService.class);
        i.putExtra("message", message);
        i.putExtra("conversation_id", conversationId);
        return i;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String message = intent.getStringExtra("message");
        String conversationId = intent.getStringExtra("conversation_id");
        // The notification goes out only if this lookup emits a conversation; an error here also
        // ends in stopSelf.
        FlipchatRepository.getConversationById(conversationId)
                .flatMap(new Func1<FLConversation, Observable<Pair<FLConversation, Bitmap>>>() {
                    @Override
                    public Observable<Pair<FLConversation, Bitmap>> call(FLConversation conversation) {
                        // zip waits for both the conversation and its avatar bitmap, so the
                        // notification appears only after the avatar download is ready. The same
                        // only other participant supplies the avatar here and the name in the
                        // title and text below.
                        return Observable.zip(
                                Observable.just(conversation),
                                Observable.just(conversation.getOnlyOtherParticipant().avatar)
                                        .flatMap(bitmapLoader),
                                new PairCreator<FLConversation, Bitmap>()
                        );
                    }
                })
                .subscribe(new SimpleSubscriber<Pair<FLConversation, Bitmap>>() {
                    @Override
                    public void onNext(Pair<FLConversation, Bitmap> pair) {
                        FLConversation conversation = pair.first;
                        Bitmap bitmap = pair.second;

                        String authorName = conversation.getOnlyOtherParticipant().name;

                        // The blue light blinks 100 ms on and 1900 ms off, one flash every 2
                        // seconds, and priority 0 is the default level. The text uses the message
                        // as passed in the intent, and auto cancel removes the notification once
                        // it is tapped to open ConversationActivity.
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(NotificationPresenterService.this)
                                .setLargeIcon(bitmap)
                                .setSmallIcon(R.drawable.fl_app_icon)
                                .setContentTitle(getResources().getString(R.string.sent_you_a_message, authorName))
                                .setContentText(getResources().getString(R.string.conversation_sent_you, authorName, message))
                                .setAutoCancel(true)
                                .setLights(getResources().getColor(R.color.blue), 100, 1900)
                                .setPriority(0)
                                .setDefaults(3) // Ringtone + vibrate
                                .setContentIntent(PendingIntent.getActivity(
                                        NotificationPresenterService.this,
                                        0,
                                        ConversationActivity.createIntent(NotificationPresenterService.this, conversation),
                                        Intent.FLAG_ACTIVITY_NEW_TASK));
                        NotificationManager notificationManager = (NotificationManager)
                                getSystemService(Context.NOTIFICATION_SERVICE);
                        // The id is fixed at 1, so a new message replaces the notification already
                        // shown instead of adding another.
                        notificationManager.notify(1, builder.build());
                    }

                    @Override
                    public void onCompleted() {
                        stopSelf();
                    }

                    @Override
                    public void onError(Throwable e) {
                        stopSelf();
                    }
                });
        // If the process is killed, the system does not start this service again for the intent.
        return START_NOT_STICKY;
    }
}
