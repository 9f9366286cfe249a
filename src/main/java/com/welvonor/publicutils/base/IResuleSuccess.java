/*
 * Callback that receives a list of results when an operation succeeds.
 */
package com.welvonor.publicutils.base;

import java.util.List;

public interface IResuleSuccess<T> {

    void OnResultSuccess(List<T> list);

}
