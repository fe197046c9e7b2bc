/*
 * Part of the stand-in for the app's API server (the backend the app reaches under
 * <FlavorConstant.BASE>/api/). Test/run infrastructure only; not shipped with the app.
 *
 * One answer in the envelope the app reads: {"callResult":n,"data":...,"actionMessages":[...],
 * "actionErrors":[...]}. callResult 1 is success (data is then never null), 1001 a follow-up
 * answer, 2 a business error, 4 "session expired, log in again".
 */
package stubs.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Reply {

    static final int OK = 1;
    static final int BUSINESS_ERROR = 2;
    static final int SESSION_EXPIRED = 4;
    static final int FOLLOW_UP = 1001;

    final int callResult;
    final Object data;
    final List<String> messages = new ArrayList<>();
    final List<String> errors = new ArrayList<>();

    private Reply(int callResult, Object data) {
        this.callResult = callResult;
        this.data = data;
    }

    /** Success; a null payload becomes {}, so the app's success callback runs. */
    static Reply ok(Object data) {
        return new Reply(OK, data == null ? new LinkedHashMap<String, Object>() : data);
    }

    /** Success with the payload under subData1. */
    static Reply sub(Object subData1) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("subData1", subData1);
        return ok(data);
    }

    /** Success with two payloads, subData1 and subData2. */
    static Reply sub2(Object subData1, Object subData2) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("subData1", subData1);
        data.put("subData2", subData2);
        return ok(data);
    }

    /** Any callResult with the given data (may be null). */
    static Reply code(int callResult, Object data) {
        return new Reply(callResult, data);
    }

    /** A business error (callResult 2) with its text in actionErrors. */
    static Reply error(String text) {
        return new Reply(BUSINESS_ERROR, null).withError(text);
    }

    Reply message(String text) {
        messages.add(text);
        return this;
    }

    Reply withError(String text) {
        errors.add(text);
        return this;
    }

    Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("callResult", callResult);
        map.put("data", data);
        map.put("actionMessages", messages);
        map.put("actionErrors", errors);
        return map;
    }
}
