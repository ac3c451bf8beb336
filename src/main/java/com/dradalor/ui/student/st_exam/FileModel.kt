package com.dradalor.ui.student.st_exam

/**
 * A picked syllabus file: the name FileAdapter shows and the path that is uploaded.
 */
class FileModel(val title: String, val path: String)
