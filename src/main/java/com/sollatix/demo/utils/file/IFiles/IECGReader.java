/*
 * Generic reader that maps a list of P parameters to a FuncResult2 of R1 and R2.
 */
package com.sollatix.demo.utils.file.IFiles;

import com.sollatix.demo.entity.result.FuncResult2;

import java.io.IOException;
import java.util.List;

public interface IECGReader<P, R1, R2> {

    FuncResult2<R1, R2> onReader(List<P> params) throws IOException;

}
