/*
 * Keeps the voice library and the clone flow in one VoiceLibraryUiState flow, and every action
 * copies that state. The busy flags isRenaming, isDeleting and isCreatingVoice make a repeated
 * guarded call return while one is running. The clone flow moves cloneFlowStep from Source to
 * Naming after upload, then to Generating while awaitPreview polls, then to Preview, and failClone
 * steps it back. cloneTaskStore is written when a job is created and cleared on save, on discard,
 * or when loadMyVoices finds the stored job no longer pending.
 */
package com.meldabex.moodly.ui.voice

import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.data.model.VoiceCloneJobResponse
import com.meldabex.moodly.data.repository.VoiceRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Polling waits 2 s before each check and stops after 90 checks, so awaitPreview gives up on a job
 * still running after about 180 s.
 */
private const val CLONE_JOB_POLL_INTERVAL_MS = 2_000L
private const val CLONE_JOB_POLL_ATTEMPTS = 90

/**
 * My voices (summary, list, detail, rename, delete) and cloning a voice: pick a recording or a
 * video, upload it, name it, generate a preview, then save or discard it. The started job is kept
 * on the device so an unfinished clone can be picked up after leaving.
 */
@HiltViewModel
internal class VoiceLibraryViewModel @Inject constructor(
    internal val voiceRepository: VoiceRepository,
    private val cloneTaskStore: VoiceCloneTaskStore,
) : ViewModel() {

    private val _uiState = MutableStateFlow(VoiceLibraryUiState())
    val uiState: StateFlow<VoiceLibraryUiState> = _uiState.asStateFlow()

    /**
     * Summary, voices and the server's active clone job load side by side; a job started on this
     * device that the server no longer reports as active is checked on its own.
     */
    fun loadMyVoices() {
        _uiState.update { it.copy(isListLoading = true, errorMessage = null) }
        viewModelScope.launch {
            val summaryResult = async(block = VoiceLibraryViewModelLoadMyVoicesSummaryResultDeferredClosure1x1(this@VoiceLibraryViewModel))
            val voicesResult = async(block = VoiceLibraryViewModelLoadMyVoicesVoicesResultDeferredClosure1x1(this@VoiceLibraryViewModel))
            val activeCloneJobResult = async(block = VoiceLibraryViewModelLoadMyVoicesActiveCloneJobResultDeferredClosure1x1(this@VoiceLibraryViewModel))
            // A deferred for the stored job exists only when cloneTaskStore.load() returns a task.
            // Otherwise persistedCloneJobResult is null and nothing is awaited for it.
            val persistedCloneJobResult = cloneTaskStore.load()?.let { task ->
                async(block = VoiceLibraryViewModelLoadMyVoicesPersistedCloneJobResultDeferredClosure1x1x1(this@VoiceLibraryViewModel, task))
            }

            val summary = summaryResult.await()
            val voices = voicesResult.await()
            val activeJob = (activeCloneJobResult.await() as? Resource.Success)?.data
            val persistedJob = (persistedCloneJobResult?.await() as? Resource.Success)?.data
            // The server's active job wins over the stored one, and either is kept only while
            // isPendingUserAction holds. For example, no active job plus a stored job that is no
            // longer pending gives null.
            val pendingJob = (activeJob ?: persistedJob)?.takeIf { it.isPendingUserAction }
            // The store is cleared only when the stored job was fetched and is not pending. If
            // that fetch failed, persistedJob is null and the task stays for the next load.
            if (pendingJob == null && persistedJob != null) cloneTaskStore.clear()

            // On failure, summary and voices keep their previous values. Only a voices error sets
            // errorMessage, and a failed summary stays silent.
            _uiState.update {
                it.copy(
                    isListLoading = false,
                    summary = (summary as? Resource.Success)?.data ?: it.summary,
                    voices = (voices as? Resource.Success)?.data ?: it.voices,
                    pendingCloneJob = pendingJob,
                    errorMessage = (voices as? Resource.Error)?.let { error -> error.message ?: "音色加载失败，请稍后重试" },
                )
            }
        }
    }

    fun loadDetail(voiceId: String) {
        // There is no busy guard here, so each call starts a new fetch, and on error the
        // previously loaded detail stays in place.
        _uiState.update { it.copy(isDetailLoading = true, errorMessage = null) }
        viewModelScope.launch {
            when (val result = voiceRepository.fetchMyVoiceDetail(voiceId)) {
                is Resource.Success -> _uiState.update { it.copy(isDetailLoading = false, detail = result.data) }
                is Resource.Error -> _uiState.update {
                    it.copy(isDetailLoading = false, errorMessage = result.message ?: "音色详情加载失败")
                }

                Resource.Loading -> Unit
            }
        }
    }

    /**
     * Blank names are refused; the list and the open detail take the saved name.
     */
    fun renameVoice(voiceId: String, name: String) {
        val trimmed = name.trim()
        if (trimmed.isBlank()) {
            _uiState.update { it.copy(errorMessage = "请输入音色名称") }
            return
        }
        if (_uiState.value.isRenaming) return
        _uiState.update { it.copy(isRenaming = true, errorMessage = null) }
        viewModelScope.launch {
            // The trimmed name is sent. On success, the list entry with this id is replaced by the
            // returned voice, while the open detail takes only its name, and only if it is the
            // same voice.
            when (val result = voiceRepository.renameMyVoice(voiceId, trimmed)) {
                is Resource.Success -> _uiState.update { state ->
                    state.copy(
                        isRenaming = false,
                        voices = state.voices.map { if (it.id == voiceId) result.data else it },
                        detail = state.detail?.takeIf { it.id == voiceId }?.copy(name = result.data.name) ?: state.detail,
                        actionMessage = "已保存",
                    )
                }

                is Resource.Error -> _uiState.update {
                    it.copy(isRenaming = false, errorMessage = result.message ?: "重命名失败，请稍后重试")
                }

                Resource.Loading -> Unit
            }
        }
    }

    /**
     * A voice still used by characters is not deleted; the server names them and the screen shows
     * them (deleteBlockedRevision changes each time so the sheet shows again).
     */
    fun deleteVoice(voiceId: String) {
        if (_uiState.value.isDeleting) return
        _uiState.update { it.copy(isDeleting = true, errorMessage = null) }
        viewModelScope.launch {
            when (val result = voiceRepository.deleteMyVoice(voiceId)) {
                is Resource.Success -> _uiState.update { state ->
                    if (result.data.blocked || !result.data.deleted) {
                        state.copy(
                            isDeleting = false,
                            deleteBlockedCharacters = result.data.inUseCharacters,
                            deleteBlockedRevision = state.deleteBlockedRevision + 1,
                        )
                    } else {
                        state.copy(
                            isDeleting = false,
                            voices = state.voices.filterNot { it.id == voiceId },
                            deletedVoiceId = voiceId,
                            actionMessage = "已删除",
                        )
                    }
                }

                is Resource.Error -> _uiState.update {
                    it.copy(isDeleting = false, errorMessage = result.message ?: "删除失败，请稍后重试")
                }

                Resource.Loading -> Unit
            }
        }
    }

    /**
     * Reads the picked file (denoised when that is switched on; for a video only its sound, else
     * the whole file), uploads it and moves the clone flow to naming.
     */
    fun prepareCloneSourceFromUri(context: Context, uri: Uri, originalFileName: String?, mimeType: String?) {
        if (_uiState.value.isCreatingVoice) return
        // Only the application context goes into the IO work, so the launched coroutine keeps no
        // reference to the calling screen's context.
        val appContext = context.applicationContext
        // For example, ' Video/MP4 ' becomes 'video/mp4' and counts as video, while a null or
        // blank type falls back to audio/mpeg and is treated as audio.
        val normalizedMimeType = mimeType?.trim()?.lowercase()?.takeIf { it.isNotBlank() } ?: "audio/mpeg"
        val isVideo = normalizedMimeType.startsWith("video/")
        _uiState.update { it.copy(isCreatingVoice = true, errorMessage = null) }
        viewModelScope.launch {
            val source = runCatching {
                // The denoise branch runs only when the feature switch is on. A null result falls
                // through to the plain paths below.
                val uploadSource = if (VoiceCloneDenoiseSettings.isFeatureEnabled) {
                    withContext(Dispatchers.IO, VoiceLibraryViewModelPrepareCloneSourceFromUriUploadSourceClosure1x2(appContext, uri, originalFileName, normalizedMimeType))
                } else {
                    null
                }
                uploadSource ?: if (isVideo) {
                    // For a video, a failure in this first attempt is swallowed, and the upload
                    // goes on with the fallback read on the next line.
                    val extracted = runCatching {
                        withContext(Dispatchers.IO, VoiceLibraryViewModelPrepareCloneSourceFromUriResolvedUploadSourceExtractedClosure1x1(appContext, uri, originalFileName))
                    }.getOrNull()
                    extracted ?: withContext(Dispatchers.IO, VoiceLibraryViewModelPrepareCloneSourceFromUriResolvedUploadSourceClosure1x2(appContext, uri, originalFileName, normalizedMimeType))
                } else {
                    withContext(Dispatchers.IO, VoiceLibraryViewModelPrepareCloneSourceFromUriResolvedUploadSourceClosure1x3(appContext, uri, originalFileName, normalizedMimeType))
                }
            }.getOrElse { error ->
                _uiState.update { it.copy(isCreatingVoice = false, errorMessage = error.message ?: "文件读取失败，请重新选择") }
                return@launch
            }
            // On success the draft starts with an empty name and no duration, and the step moves
            // to Naming.
            when (val result = voiceRepository.uploadCloneSource(source.fileName, source.bytes, source.mimeType)) {
                is Resource.Success -> _uiState.update {
                    it.copy(
                        isCreatingVoice = false,
                        cloneFlowStep = VoiceCloneFlowStep.Naming,
                        cloneDraft = VoiceCloneDraft(
                            upload = result.data,
                            fileName = source.fileName,
                            mimeType = source.mimeType,
                            sourceType = source.sourceType,
                            durationSeconds = null,
                            name = "",
                        ),
                    )
                }

                is Resource.Error -> _uiState.update {
                    it.copy(isCreatingVoice = false, errorMessage = result.message ?: "上传失败，请稍后重试")
                }

                Resource.Loading -> Unit
            }
        }
    }

    fun updateCloneName(name: String) {
        // Names are cut to 20 characters as typed, so 25 characters keep the first 20. With no
        // draft, the call changes nothing.
        _uiState.update { state -> state.copy(cloneDraft = state.cloneDraft?.copy(name = name.take(20))) }
    }

    /**
     * Creates the clone job from the uploaded source and generates its preview; consumeVoiceCard
     * is true only after the user confirmed spending a voice card.
     */
    fun generateClone(consumeVoiceCard: Boolean = false) {
        // Without a draft there is no upload to clone from, so the call returns. The step switches
        // to Generating before any network call.
        val draft = _uiState.value.cloneDraft ?: return
        if (_uiState.value.isCreatingVoice) return
        _uiState.update { it.copy(isCreatingVoice = true, cloneFlowStep = VoiceCloneFlowStep.Generating, errorMessage = null) }
        viewModelScope.launch {
            // An existing cloneJob is reused, so a retry does not create a second job. A new job
            // is saved to cloneTaskStore at once so it can be resumed, and a blank name is sent as
            // null.
            val job = _uiState.value.cloneJob ?: when (val created = voiceRepository.createCloneJob(draft.upload, draft.name.trim().ifBlank { null })) {
                is Resource.Success -> created.data.also(cloneTaskStore::save)
                is Resource.Error -> return@launch failClone(created.message ?: "创建失败，请稍后重试")
                Resource.Loading -> return@launch
            }
            // The job goes into state before polling, because awaitPreview stops once cloneJob no
            // longer has this id, and discardClone looks the job up here.
            _uiState.update { it.copy(cloneJob = job) }
            when (val generated = voiceRepository.generateClonePreview(job.id, consumeVoiceCard)) {
                is Resource.Success -> awaitPreview(generated.data)
                is Resource.Error -> failClone(generated.message ?: "生成失败，请稍后重试")
                Resource.Loading -> Unit
            }
        }
    }

    /**
     * Opens a job left unfinished: a ready preview goes straight to the preview step, a running
     * job is followed until it is ready.
     */
    fun resumePendingCloneJob() {
        val job = _uiState.value.pendingCloneJob ?: return
        _uiState.update {
            it.copy(cloneJob = job, pendingCloneJob = null, cloneFlowStep = VoiceCloneFlowStep.Generating, isCreatingVoice = true)
        }
        viewModelScope.launch { awaitPreview(job) }
    }

    fun saveClone() {
        val job = _uiState.value.cloneJob ?: return
        if (_uiState.value.isCreatingVoice) return
        _uiState.update { it.copy(isCreatingVoice = true, errorMessage = null) }
        viewModelScope.launch {
            when (val result = voiceRepository.saveCloneJob(job.id)) {
                is Resource.Success -> {
                    // The stored task is cleared only after the server saved the job. On error it
                    // remains, so the job can still be resumed.
                    cloneTaskStore.clear()
                    // The saved voice goes first in the list, replacing any entry with the same
                    // id, and the flow returns to Source for a new clone.
                    _uiState.update { state ->
                        state.copy(
                            isCreatingVoice = false,
                            savedVoice = result.data,
                            voices = listOf(result.data) + state.voices.filterNot { it.id == result.data.id },
                            cloneFlowStep = VoiceCloneFlowStep.Source,
                            cloneDraft = null,
                            cloneJob = null,
                            actionMessage = "音色已保存",
                        )
                    }
                }

                is Resource.Error -> _uiState.update {
                    it.copy(isCreatingVoice = false, errorMessage = result.message ?: "保存失败，请稍后重试")
                }

                Resource.Loading -> Unit
            }
        }
    }

    /**
     * Drops the clone in progress; a started job is discarded on the server too.
     */
    fun discardClone() {
        val job = _uiState.value.cloneJob ?: _uiState.value.pendingCloneJob
        // Store and state are cleared before the server call, and the discard result is ignored,
        // so the screen resets whatever the server answers.
        cloneTaskStore.clear()
        _uiState.update {
            it.copy(
                isCreatingVoice = false,
                cloneFlowStep = VoiceCloneFlowStep.Source,
                cloneDraft = null,
                cloneJob = null,
                pendingCloneJob = null,
            )
        }
        if (job != null && job.id.isNotBlank()) {
            viewModelScope.launch { voiceRepository.discardCloneJob(job.id) }
        }
    }

    fun consumeMessages() {
        _uiState.update { it.copy(errorMessage = null, actionMessage = null, savedVoice = null, deletedVoiceId = null) }
    }

    private suspend fun awaitPreview(initial: VoiceCloneJobResponse) {
        var job = initial
        var attempts = 0
        // The loop ends when the preview is ready, when the job no longer needs the user, or after
        // 90 checks.
        while (!job.isPreviewReady && job.isPendingUserAction && attempts < CLONE_JOB_POLL_ATTEMPTS) {
            delay(CLONE_JOB_POLL_INTERVAL_MS)
            attempts++
            val polled = voiceRepository.fetchCloneJob(job.id)
            // If the user discarded or switched jobs during the wait or fetch, cloneJob no longer
            // has this id, and the stale result is dropped.
            if (_uiState.value.cloneJob?.id != initial.id) return
            when (polled) {
                is Resource.Success -> job = polled.data
                is Resource.Error -> return failClone(polled.message ?: "生成状态获取失败，请稍后重试")
                Resource.Loading -> Unit
            }
        }
        if (_uiState.value.cloneJob?.id != initial.id) return
        if (job.isPreviewReady) {
            _uiState.update { it.copy(isCreatingVoice = false, cloneJob = job, cloneFlowStep = VoiceCloneFlowStep.Preview) }
        } else {
            // This is reached when the job stopped without a preview or the checks ran out. The
            // server's message wins, then the daily-limit text, then the generic one.
            failClone(job.errorMessage ?: if (job.isDailyLimitBlocked) "今日免费次数已用完" else "生成失败，请稍后重试")
        }
    }

    private fun failClone(message: String) {
        // A draft means the upload still exists, so the flow goes back to Naming for a retry. A
        // resumed job has no draft and goes back to Source.
        _uiState.update {
            it.copy(
                isCreatingVoice = false,
                cloneFlowStep = if (it.cloneDraft != null) VoiceCloneFlowStep.Naming else VoiceCloneFlowStep.Source,
                errorMessage = message,
            )
        }
    }
}
