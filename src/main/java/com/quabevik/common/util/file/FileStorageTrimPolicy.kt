package com.quabevik.common.util.file

import java.io.File

/**
 * Hooks for trimming a file storage: sizes come from getStorageMaxSize and getContentSize, removal
 * order comes from compareFiles, and getMaxRemoveCountAtOne caps how many files one pass removes.
 */
interface FileStorageTrimPolicy {
    /**
     * 스토리지 최대 사이즈.
     */
    fun getStorageMaxSize(): Long
    /**
     * 트리밍 수행 시, 삭제 대상 컨텐츠를 최대치를 얼마만큼 차지하기로 할 것인지 정의
     *
     * 예)
     * contentMaxSize = 100;
     * trimmingRatio = 0.5f;  -> contentMaxSize * trimmingRatio 값인 50까지 용량을 확보하기 위해 오래된 파일부터 삭제
     */
    fun getTrimmingRatio(): Float

    /**
     * 한번에 삭제될 수 있는 최대 파일 개수. 부적절한 삭제 방지용.
     *
     * 최대 삭제 개수가 설정되어 있지않다면 해당 값을 Integer.MAX_VALUE 로 설정할 것
     *
     * 예) max remove count 5 -> 5개가 삭제되었음에도 아직 트리밍 수행 조건에 부합할 경우 삭제 종료
     */
    fun getMaxRemoveCountAtOne(): Int
    /**
     * 삭제 가능 여부 판단 함수
     */
    fun isRemovableFile(storageRoot: File): Boolean
    /**
     * 삭제 수행 직전에 필요한 전처리가 있는 경우 구현
     */
    fun onPrepareRemoveFiles()
    /**
     * 컨텐츠 파일의 총 크기
     */
    fun getContentSize(storageRoot: File): Long
    /**
     * 컨텐츠 파일간의 정렬 기준 정의
     */
    fun compareFiles(f1: File, f2: File): Int
}
