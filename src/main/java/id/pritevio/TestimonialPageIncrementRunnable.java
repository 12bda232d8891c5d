/*
 * Runs after the delay: it raises the testimonial activity's page by one and then starts a load
 * task, so the page is advanced before the task is created.
 */
package id.pritevio;

class TestimonialPageIncrementRunnable implements Runnable {
    final TestimonialLoadMoreCallback loadMoreCallback;
    TestimonialPageIncrementRunnable(TestimonialLoadMoreCallback loadMoreCallback) {
        this.loadMoreCallback = loadMoreCallback;
    }

    @Override
    public void run(){
        loadMoreCallback.activity.page = loadMoreCallback.activity.page + 1;
        loadMoreCallback.activity.new LoadTestimonialsTask().execute();
    }
}
