/*
 * Work unit in three steps that AsyncTaskRunner calls in order; m_result carries the background
 * result to post-execute.
 */
package com.solvolio.utility.android;

public abstract class AsyncWorkUnit<T> extends WorkUnit {
    private T m_result;

    public void executeOnPreExecute() {
        this.onPreExecute();
    }

    public void executeDoInBackground() {
        m_result = this.doInBackground();
    }

    public void executeOnPostExecute() {
        this.onPostExecute(m_result);
    }

    protected void onPreExecute() {
    }

    protected abstract T doInBackground();

    protected void onPostExecute(T result) {
    }
}
