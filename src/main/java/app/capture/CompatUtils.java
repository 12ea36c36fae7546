/*
 * Static pass-throughs to platform builder setters for notification actions, notifications,
 * shortcuts and window insets, plus CoordinatorLayout styleable-attribute saving. Each method
 * forwards its arguments unchanged to one platform call, and the class keeps no state. Callers
 * therefore face the same API-level requirements as the wrapped methods. The class is abstract and
 * has only static members, so it is used without an instance.
 */
package app.capture;

import android.app.Notification;
import android.app.Person;
import android.content.Context;
import android.content.LocusId;
import android.content.pm.ShortcutInfo;
import android.content.res.TypedArray;
import android.graphics.Insets;
import android.util.AttributeSet;
import android.view.WindowInsets;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * 플랫폼 빌더 API 호출을 감싸는 정적 래퍼.
 */
public abstract class CompatUtils {

    /**
     * Marks the action being built as contextual or not; the value goes straight to the builder.
     */
    public static void setActionContextual(Notification.Action.Builder builder, boolean isContextual) {
        builder.setContextual(isContextual);
    }

    public static void applyBubbleMetadata(Notification.Builder builder, Notification.BubbleMetadata metadata) {
        builder.setBubbleMetadata(metadata);
    }

    /**
     * Lets the system attach its own contextual actions to the notification, or stops it from
     * doing so.
     */
    public static void setSystemContextualActionsAllowed(Notification.Builder builder, boolean allowed) {
        builder.setAllowSystemGeneratedContextualActions(allowed);
    }

    public static void setNotificationLocusId(Notification.Builder builder, LocusId locusId) {
        builder.setLocusId(locusId);
    }

    public static void setShortcutLocusId(ShortcutInfo.Builder builder, LocusId locusId) {
        builder.setLocusId(locusId);
    }

    public static void setShortcutLongLived(ShortcutInfo.Builder builder, boolean longLived) {
        builder.setLongLived(longLived);
    }

    /**
     * Passes the array through as is, so any null or duplicate entries reach the builder
     * unfiltered.
     */
    public static void setShortcutPersons(ShortcutInfo.Builder builder, Person[] persons) {
        builder.setPersons(persons);
    }

    public static void applyTappableElementInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setTappableElementInsets(insets);
    }

    public static void applySystemWindowInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setSystemWindowInsets(insets);
    }

    /**
     * The platform method takes defStyleAttr then defStyleRes; this variant fills the attribute
     * slot and passes 0, meaning none, for the resource slot.
     */
    public static void saveStyleableDataByAttr(CoordinatorLayout coordinator, Context context, int[] attr,
                                               AttributeSet attrs, TypedArray tA, int styleAttr) {
        coordinator.saveAttributeDataForStyleable(context, attr, attrs, tA, styleAttr, 0);
    }
    /**
     * Mirror of saveStyleableDataByAttr: 0 in the defStyleAttr slot, styleRes in the defStyleRes
     * slot.
     */
    public static void saveStyleableDataByRes(CoordinatorLayout coordinator, Context context, int[] attr,
                                              AttributeSet attrs, TypedArray tA, int styleRes) {
        coordinator.saveAttributeDataForStyleable(context, attr, attrs, tA, 0, styleRes);
    }

    /**
     * Returns an empty builder that callers fill with applySystemWindowInsets or
     * applyTappableElementInsets before calling build().
     */
    public static WindowInsets.Builder createWindowInsetsBuilder() {
        return new WindowInsets.Builder();
    }

}
