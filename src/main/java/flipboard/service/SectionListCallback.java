/*
 * ApiCallback fixed to SectionListResult, used by the section page and share list tasks.
 */
package flipboard.service;

import flipboard.model.SectionListResult;

public interface SectionListCallback extends ApiCallback<SectionListResult> {

}
