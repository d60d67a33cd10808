/*
 * Drives the live page's tab fragments through the whole app. Each test launches the app through
 * AppHost, sends the pushlivevideo channel call for room101, finds the fragment of the wanted type
 * in the top activity's fragment manager and asserts on its root view. A list row is read by
 * scrolling the RecyclerView to it and letting the host settle, so that page requests and layout
 * finish before the view holder is read. Tapping a course row must open CourseDetailActivity,
 * whose intent extras are then checked.
 */
package com.tencent.qcloud.xiaozhibo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.xiaozhibo.activity.CourseDetailActivity;
import com.yihuo.xiaofenya.AppHost;
import com.yihuo.xiaofenya.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The live page's tabs: course intro, recommended courses and the teacher. */
@RunWith(RobolectricTestRunner.class)
public class LiveFragmentsTest {

    /**
     * Set by tab(); row() and tap() settle through it, so tab() must run first in every test.
     */
    private AppHost host;

    private View tab(Class<? extends Fragment> type) {
        host = AppHost.launch();
        host.call("pushlivevideo", new HashMap<>(Map.of("roomId", "room101", "userId", "t3f", "course_id", 1L)));
        // Searches only the fragments held by the top activity's support manager; when none has
        // the type, the AssertionError names the class.
        for (Fragment f : ((FragmentActivity) host.current()).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError(type);
    }

    private View row(RecyclerView rv, int i) {
        // Scrolling and then settling lets the row bind and lets any page request it sets off
        // finish; a row still not laid out gives a null holder and fails here.
        rv.scrollToPosition(i);
        host.settle();
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    private int end(RecyclerView rv) {
        // Four passes to the current last row, each able to load one more page; the tests expect
        // the count to stop at the full total, e.g. 14 recommended courses.
        for (int i = 0; i < 4; i++) {
            row(rv, rv.getAdapter().getItemCount() - 1);
        }
        return rv.getAdapter().getItemCount();
    }

    private Activity tap(View row) {
        // The click must end in an activity start, which settle() turns into a pushed activity on
        // top.
        row.performClick();
        host.settle();
        Activity a = host.current();
        assertTrue(a instanceof CourseDetailActivity);
        return a;
    }

    /** LiveFragment2 loads the course's brief page. */
    @Test
    public void introTabLoadsCoursePage() {
        View wv = tab(LiveFragment2.class);
        assertEquals(AppHost.server().baseUrl() + "/static/brief1.html", shadowOf((WebView) wv).getLastLoadedUrl());
    }

    /** LiveFragment3 pages the recommended courses to allCount; a tap opens that course. */
    @Test
    public void recommendedCoursesPageAndOpen() {
        RecyclerView rv = (RecyclerView) tab(LiveFragment3.class);
        // The first page holds 10 rows, the back end's default page size, out of 14.
        assertEquals(10, rv.getAdapter().getItemCount());
        assertEquals(List.of("新", "手机摄影入门", "用手机拍出好照片", "林老师", "99/3课时"), AppHost.texts(row(rv, 0)).subList(0, 5));
        assertEquals(List.of("风光摄影"), AppHost.texts(row(rv, 2)).subList(0, 1));
        assertEquals(14, end(rv));
        Activity a = tap(row(rv, 13));
        assertEquals("14", a.getIntent().getStringExtra("course_id"));
        assertEquals("3", a.getIntent().getStringExtra("teacher_id"));
        assertTrue(AppHost.texts(a.getWindow().getDecorView()).contains("陈老师"));
    }

    /** A page that fails shows a retry row and the error; the retry asks for that page again. */
    @Test
    public void recommendedCoursesRetryFailedPage() {
        RecyclerView rv = (RecyclerView) tab(LiveFragment3.class);
        // Row 9 is the last row of the first page; reading it while the app points at a base
        // ending in /gone makes the next page request get a 404, and the base is set back before
        // the retry.
        AppHost.against(AppHost.server().baseUrl() + "/gone", () -> row(rv, 9));
        assertEquals("HTTP status 404", AppHost.toasts().get(AppHost.toasts().size() - 1));
        // Position 10 is now the retry row and shows nothing but its own text.
        assertEquals(List.of("加载失败，点击重试"), AppHost.texts(row(rv, 10)));
        row(rv, 10).performClick();
        host.settle();
        // The retry asked for the failed page again, so the list now holds all 14 courses.
        assertEquals(14, rv.getAdapter().getItemCount());
        assertEquals("短视频拍摄", AppHost.texts(row(rv, 10)).get(0));
    }

    /** LiveFragment4 shows the teacher, pages the teacher's courses, opens one, and follow toasts. */
    @Test
    public void teacherTabHeaderCoursesAndFollow() {
        RecyclerView rv = (RecyclerView) tab(LiveFragment4.class);
        View header = row(rv, 0);
        assertEquals(List.of("林老师", "资深摄影讲师", "关注", "十年商业摄影经验，擅长人像与风光。"), AppHost.texts(header));
        assertEquals(2, ((ViewGroup) header.findViewById(R.id.ll_teacher_authentications)).getChildCount());
        // Row 0 is the header, so 11 rows are the header plus the first 10 courses; end() then
        // reaches 12.
        assertEquals(11, rv.getAdapter().getItemCount());
        header.findViewById(R.id.tv_teacher_follow).performClick();
        assertEquals("关注按钮被点击", AppHost.toasts().get(AppHost.toasts().size() - 1));
        assertEquals(12, end(rv));
        // After paging, the header still holds exactly two authentication views.
        assertEquals(2, ((ViewGroup) row(rv, 0).findViewById(R.id.ll_teacher_authentications)).getChildCount());
        // Row 11 is the last course of teacher 1, with course id 11.
        Activity a = tap(row(rv, 11));
        assertEquals("11", a.getIntent().getStringExtra("course_id"));
        assertEquals("1", a.getIntent().getStringExtra("teacher_id"));
    }
}
