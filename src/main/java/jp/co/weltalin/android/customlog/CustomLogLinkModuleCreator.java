/*
 * Builds a log payload in two parts: one CustomLogMap for the module and one CustomLogList of link
 * maps. Each addLinks call appends a map with "name" and, in some forms, "params". Blank link
 * names are skipped. get() then places the list under "links" in the module map and returns that
 * map itself, not a copy. Every method reports its own exceptions and returns this, so calls can
 * be chained.
 */
package jp.co.weltalin.android.customlog;

/**
 * Builds a map holding "_cl_module" and its "links".
 */
public class CustomLogLinkModuleCreator {
  /**
   * Holds "_cl_module" and, after get(), "links". The same map is handed out on every get() call.
   */
  private CustomLogMap customLogMap;
  /**
   * Link maps in call order. The list is shared with the map returned by get(), so links added
   * later also appear there.
   */
  private CustomLogList<CustomLogMap> customLogList;

  public CustomLogLinkModuleCreator() {
    customLogMap = new CustomLogMap();
    customLogList = new CustomLogList<>();
  }

  public CustomLogLinkModuleCreator(String module) {
    customLogMap = new CustomLogMap();
    customLogList = new CustomLogList<>();
    setModule(module);
  }

  public CustomLogLinkModuleCreator(String module, CustomLogMap params) {
    customLogMap = new CustomLogMap();
    customLogList = new CustomLogList<>();
    setModule(module, params);
  }

  /**
   * Example: addLinks("top") appends {"name": "top"} with no params entry.
   */
  public CustomLogLinkModuleCreator addLinks(String link) {
    try {
      if (!CustomLogUtils.isNotEmpty(link)) {
        return this;
      }

      CustomLogMap linkObject = new CustomLogMap();
      linkObject.put("name", link);
      customLogList.add(linkObject);
    } catch (Throwable e) {
      CustomLogUtils.reportException("CustomLogLinkModuleCreator.addLinks", e);
    }

    return this;
  }

  /**
   * The position is wrapped in a new params map only when it is non-empty. For example,
   * addLinks("top", "2") appends {"name": "top", "params": {"_cl_position": "2"}}, while
   * addLinks("top", "") appends only {"name": "top"}.
   */
  public CustomLogLinkModuleCreator addLinks(String link, String position) {
    try {
      if (!CustomLogUtils.isNotEmpty(link)) {
        return this;
      }

      CustomLogMap linkObject = new CustomLogMap();
      linkObject.put("name", link);

      if (CustomLogUtils.isNotEmpty(position)) {
        CustomLogMap linkParamsObject = new CustomLogMap();
        linkParamsObject.put("_cl_position", position);
        linkObject.put("params", linkParamsObject);
      }
      customLogList.add(linkObject);
    } catch (Throwable e) {
      CustomLogUtils.reportException("CustomLogLinkModuleCreator.addLinks", e);
    }
    return this;
  }

  /**
   * A params entry is always written, as an empty map when params is null and the position is
   * empty. A given params map is changed in place by adding "_cl_position", so the caller sees
   * that key too.
   */
  public CustomLogLinkModuleCreator addLinks(String link, String position, CustomLogMap params) {
    try {
      if (!CustomLogUtils.isNotEmpty(link)) {
        return this;
      }

      CustomLogMap linkObject = new CustomLogMap();
      linkObject.put("name", link);

      CustomLogMap linkParams = params != null ? params : new CustomLogMap();
      if (CustomLogUtils.isNotEmpty(position)) {
        linkParams.put("_cl_position", position);
      }
      linkObject.put("params", linkParams);
      customLogList.add(linkObject);
    } catch (Throwable e) {
      CustomLogUtils.reportException("CustomLogLinkModuleCreator.addLinks", e);
    }
    return this;
  }

  /**
   * The caller's params map is stored as is, not copied. A null params leaves the link as just
   * {"name": link}.
   */
  public CustomLogLinkModuleCreator addLinks(String link, CustomLogMap params) {
    try {
      if (!CustomLogUtils.isNotEmpty(link)) {
        return this;
      }

      CustomLogMap linkObject = new CustomLogMap();
      linkObject.put("name", link);

      if (params != null) {
        linkObject.put("params", params);
      }

      customLogList.add(linkObject);
    } catch (Throwable e) {
      CustomLogUtils.reportException("CustomLogLinkModuleCreator.addLinks", e);
    }
    return this;
  }

  /**
   * Each call puts the same list object under "links" again. Calling get() twice is harmless, and
   * the returned map keeps tracking the builder.
   */
  public CustomLogMap get() {
    try {
      customLogMap.put("links", customLogList);
    } catch (Throwable e) {
      CustomLogUtils.reportException("CustomLogLinkModuleCreator.get", e);
    }
    return customLogMap;
  }

  /**
   * An empty module name is ignored, so any earlier "_cl_module" value stays.
   */
  public CustomLogLinkModuleCreator setModule(String module) {
    try {
      if (!CustomLogUtils.isNotEmpty(module)) {
        return this;
      }

      customLogMap.put("_cl_module", module);
    } catch (Throwable e) {
      CustomLogUtils.reportException("CustomLogLinkModuleCreator.setModule", e);
    }

    return this;
  }

  /**
   * With params, "_cl_module" becomes a nested map {"name": module, "params": params} instead of a
   * plain string. A later call replaces it either way.
   */
  public CustomLogLinkModuleCreator setModule(String module, CustomLogMap params) {
    try {
      if (!CustomLogUtils.isNotEmpty(module)) {
        return this;
      }

      if (params == null) {
        customLogMap.put("_cl_module", module);
      } else {
        CustomLogMap moduleParams = new CustomLogMap();
        moduleParams.put("name", module);
        moduleParams.put("params", params);
        customLogMap.put("_cl_module", moduleParams);
      }
    } catch (Throwable e) {
      CustomLogUtils.reportException("CustomLogLinkModuleCreator.setModule", e);
    }

    return this;
  }

}
