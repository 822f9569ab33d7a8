/*
 * Combines four input states (loading, content, error, overlay) into two outputs, progress
 * visibility and error visibility, and pushes them to the view. Callers first use the setters,
 * then call updateVisibility to recompute, then applyState, because applyState uses whatever was
 * last computed. Error title, text and contract are stored apart from the error state and shown
 * only when the error output is on.
 */
package com.vk.libvideo.live.views.live;

import com.vk.libvideo.live.views.error.ErrorContract;

public class ProgressErrorStateMashine {

    public enum State {
        HIDE, SHOW
    }

    private LiveViewContract view;

    private State loadingState = State.HIDE;
    private State contentState = State.HIDE;
    private State errorState = State.HIDE;
    private State overlayState = State.HIDE;

    private State progressVisibility = State.HIDE;
    private State errorVisibility = State.HIDE;

    private String errorTitle = null;
    private String errorText = null;
    private ErrorContract errorContract = null;

    public void updateVisibility() {
        // ошибка всегда важнее прочих состояний
        if (errorState == State.SHOW) {
            progressVisibility = State.HIDE;
            errorVisibility = State.SHOW;
        } else if (loadingState == State.SHOW && contentState == State.HIDE && overlayState == State.HIDE) {// Если идет процесс загрузки
            progressVisibility = State.SHOW;
            errorVisibility = State.HIDE;
        } else {
            progressVisibility = State.HIDE;
            errorVisibility = State.HIDE;
        }
    }

    public void setView(LiveViewContract view) {
        this.view = view;
    }

    public void setOverlayState(State overlayState) {
        this.overlayState = overlayState;
    }

    public void setError(String title, String text, ErrorContract contract) {
        errorTitle = title;
        errorText = text;
        errorContract = contract;
    }

    public void applyState() {
        // Without a view nothing happens, but the computed visibilities stay, so a later setView
        // followed by applyState shows them.
        if (view != null) {
            if (progressVisibility == State.SHOW) {
                view.showProgress2();
            } else {
                view.hideProgress2();
            }
            if (errorVisibility == State.SHOW) {
                // Passes the last values from setError, which are null if it was never called.
                view.showError(errorTitle, errorText, errorContract);
            } else {
                view.hideError();
            }
        }
    }

    public void setContentState(State contentState) {
        this.contentState = contentState;
    }

    /**
     * Clears only the inputs. The derived visibilities and the error text stay until
     * updateVisibility and setError run again.
     */
    public void resetStates() {
        loadingState = State.HIDE;
        contentState = State.HIDE;
        errorState = State.HIDE;
        overlayState = State.HIDE;
    }

    public void setErrorState(State errorState) {
        this.errorState = errorState;
    }

    public void setLoadingState(State loadingState) {
        this.loadingState = loadingState;
    }
}
