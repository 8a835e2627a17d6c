package app.launcher.pageeffect;

import com.quabevik.aqua.launcher.app.view.DesktopMultiPanelBgView;
import com.quabevik.aqua.launcher.view.PagedView;

/**
 * Launcher의 desktop과 desktop background에 적용될 page transition effect를 정의하는 interface.
 * 
 */
public interface PageEffect extends PagedView.ScrollTransitionEffect, DesktopMultiPanelBgView.BgTransitionEffect  {
}
